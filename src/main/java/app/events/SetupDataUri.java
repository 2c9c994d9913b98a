/*
 * Wraps a required data Uri as a DataUriBase value. It is equal to any DataUriBase that holds an
 * equal Uri.
 */
package app.events;

import android.net.Uri;

public final class SetupDataUri extends DataUriBase {

    public SetupDataUri(Uri uri) {
        // Rejecting null here lets equals and hashCode use the Uri without checks, so getDataUri
        // on this class never returns null.
        if (uri == null) {
            throw new NullPointerException("Null dataUri");
        }
        dataUri = uri;
    }

    @Override
    public final Uri getDataUri() {
        return dataUri;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof DataUriBase) {
            DataUriBase that = (DataUriBase) other;
            return dataUri.equals(that.getDataUri());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= dataUri.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "SetupDataUri{"
            + "dataUri=" + dataUri
            + "}";
    }

    public final Uri dataUri;
}
