package app.callback;

import android.media.PlaybackParams;
import android.net.Uri;

/**
 * The time-shift calls the system makes on a session (TvInputService.Session.onTimeShift*).
 */
public interface TimeShiftControl {

    void timeShiftPlay(Uri recordedProgramUri);

    void pause();

    void resume();

    void seekTo(long positionMs);

    void setPlaybackParams(PlaybackParams params);

    long getStartPosition();

    long getCurrentPosition();
}
