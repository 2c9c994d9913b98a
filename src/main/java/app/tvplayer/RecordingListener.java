package app.tvplayer;

import android.net.Uri;

/**
 * Callbacks for when recording to a URI starts and when it stops.
 */
public interface RecordingListener {
    void onStartRecording2(Uri uri);

    void onStopRecording2();
}
