package app.actions;

import app.tvplayer.RecordingCallbacks;
import app.tvplayer.SessionCloseable;

import org.slf4j.Logger;

/**
 * Logs a session callback at trace level and then forwards it; kind 4 is the release of a
 * recording session. The log comes first, so it is kept even if forwarding throws.
 */
public final class CallbackAction implements SessionCloseable {

    public final Logger logger;
    public final RecordingCallbacks callbacks;
    public final int kind;

    public CallbackAction(Logger logger, RecordingCallbacks callbacks, int kind) {
        this.logger = logger;
        this.callbacks = callbacks;
        this.kind = kind;
    }

    @Override
    public void close() {
        logger.trace("onRelease");
        callbacks.release();
    }
}
