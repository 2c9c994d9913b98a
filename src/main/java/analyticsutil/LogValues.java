package analyticsutil;

import android.net.Uri;

import fileaccess.UriMasker;

import org.apache.commons.lang3.StringUtils;

/**
 * Values of analytics event parameters: a URL has its user info masked, as in the crash keys, and
 * every value is cut to the 100 characters that an event parameter holds.
 */
public final class LogValues {

    public static final int MAX_LENGTH = 100;

    private LogValues() {
    }

    public static String text(String value) {
        return StringUtils.abbreviate(value, MAX_LENGTH);
    }

    public static String url(String url) {
        return uri(url != null ? Uri.parse(url) : null);
    }

    public static String uri(Uri uri) {
        Uri masked = UriMasker.maskUri(uri);
        return masked != null ? text(masked.toString()) : null;
    }
}
