package util;

import app.tvinput.BaseRecordingSession;

/**
 * Helpers for the recording session's mixin.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * Releases what the mixin holds, so that the session can start over.
     */
    public static void clear(BaseRecordingSession.RecordingMixin mixin) {
        mixin.onRelease();
    }
}
