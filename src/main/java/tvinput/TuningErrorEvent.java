package tvinput;

import android.net.Uri;

import app.tvinput.TuneRequest;

/**
 * The channel tuner failed to tune to uri.
 */
public abstract class TuningErrorEvent extends TuneRequest {

    public TuningErrorEvent(Uri uri) {
        super(uri);
    }
}
