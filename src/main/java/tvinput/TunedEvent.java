package tvinput;

import android.net.Uri;

import app.tvinput.TuneRequest;

/**
 * The channel tuner has loaded the channel of uri.
 */
public abstract class TunedEvent extends TuneRequest {

    public TunedEvent(Uri uri) {
        super(uri);
    }
}
