/*
 * Playback controls: tune to a channel URI, seek in milliseconds, set playback parameters, stop
 * and release.
 */
package app.tvplayer;

import android.media.PlaybackParams;
import android.net.Uri;

public interface TvPlayerControls {

    void setPlaybackParams(PlaybackParams params);

    void tune(Uri channelUri);

    void stop();

    void release();

    void seekTo(long positionMs);
}
