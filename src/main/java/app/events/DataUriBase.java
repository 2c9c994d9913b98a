package app.events;

import android.net.Uri;

/**
 * Abstract holder of a Uri. SetupDataUri compares against any subclass.
 */
public abstract class DataUriBase {

    public abstract Uri getDataUri();

}
