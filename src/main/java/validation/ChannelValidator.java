package validation;

import android.content.ContentResolver;
import android.media.tv.TvContract;
import android.net.Uri;

import java.util.List;

/**
 * Checks on uris of the TV provider.
 */
public final class ChannelValidator {

    private ChannelValidator() {
    }

    /** A content uri of the TV provider's authority. */
    public static boolean isTvContractUri(Uri uri) {
        return uri != null
                && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && TvContract.AUTHORITY.equals(uri.getAuthority());
    }

    /** Two path segments starting with the table name, e.g. program/5. */
    public static boolean isTableUri(Uri uri, String table) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 2 && table.equals(segments.get(0));
    }

    /** A uri of the channel table, e.g. channel/5 or channel/5/logo. */
    public static boolean isChannelUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return isTvContractUri(uri) && !segments.isEmpty() && "channel".equals(segments.get(0));
    }
}
