/*
 * Logs recording start and stop at trace level, with the URI for start, then forwards each call to
 * the wrapped dispatcher.
 */
package app.tvplayer;

import android.net.Uri;

import org.slf4j.Logger;

public final class LoggingRecordingListener implements RecordingListener {

    public final Logger logger;
    public final RecordingListener listener;

    public LoggingRecordingListener(Logger logger, RecordingListenerDispatcher listener) {
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public void onStopRecording2() {
        // Logging happens before forwarding, so the entry appears even if the delegate throws.
        logger.trace("onStopRecording");
        listener.onStopRecording2();
    }

    @Override
    public void onStartRecording2(Uri uri) {
        logger.trace("onStartRecording: {}", uri);
        listener.onStartRecording2(uri);
    }
}
