package util;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks of addresses typed or picked for playlists.
 */
public final class Uris {

    private Uris() {
    }

    /**
     * True for http, https and ftp addresses with a host, and for file and content addresses with
     * a path.
     */
    public static boolean isValid(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
            return !TextUtils.isEmpty(uri.getHost());
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return !TextUtils.isEmpty(uri.getPath());
        }
        return false;
    }
}
