package app.events;

import android.net.Uri;

/**
 * Abstract holder of a Uri. SetupDataUri compares against any subclass.
 */
public abstract class DataUriBase {

    public abstract Uri getDataUri();


    /** The data URI as text, or null when there is none. */
    public final String getUri() {
        Uri uri = getDataUri();
        return uri == null ? null : uri.toString();
    }
}
