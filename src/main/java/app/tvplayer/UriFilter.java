package app.tvplayer;

import android.net.Uri;

/**
 * Returns whether the filter handled the tuned URI.
 */
public interface UriFilter {

    /**
     * @return {@code true} if the filter accepted given URI and processed it.
     */
    boolean accept(Uri uri);
}
