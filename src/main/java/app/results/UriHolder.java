package app.results;

import android.net.Uri;

/**
 * The record TvDao wrote and the uri of its row (null when the put inserted nothing).
 */
public final class UriHolder {

    public final Object value;
    public final Uri uri;

    public UriHolder(Object value, Uri uri) {
        this.value = value;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "UriHolder{uri=" + uri + ", value=" + value + "}";
    }
}
