package app.tvinput;

import android.net.Uri;

/**
 * An event of the channel tuner about the channel URI it was asked to tune.
 */
public abstract class TuneRequest {

    public final Uri uri;

    public TuneRequest(Uri uri) {
        this.uri = uri;
    }
}
