package tvinput;

import android.net.Uri;

import app.tvinput.TuneRequest;

/**
 * The channel tuner has started to tune to uri.
 */
public final class TuningEvent extends TuneRequest {

    public TuningEvent(Uri uri) {
        super(uri);
    }

    @Override
    public final String toString() {
        return "TuningEvent{uri=" + uri + "}";
    }
}
