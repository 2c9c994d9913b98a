/*
 * Keeps the throwable that ended a failed tune, exposed to PlaybackError readers through getError,
 * while the uri goes to TuningErrorEvent. Neither value is checked, so either may be null.
 */
package app.tvinput;

import android.net.Uri;

import tvinput.TuningErrorEvent;

/**
 * The tuner failed to tune to uri with error.
 */
public final class PlaybackErrorEvent extends TuningErrorEvent implements PlaybackError {

    public final Throwable error;

    public PlaybackErrorEvent(Uri uri, Throwable error) {
        super(uri);
        this.error = error;
    }

    @Override
    public final Throwable getError() {
        return error;
    }

    @Override
    public final String toString() {
        return "PlaybackErrorEvent{uri=" + uri + ", error=" + error + "}";
    }
}
