package helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.joda.time.Period;

/**
 * Helpers of the settings screens: scale mode tables, remote config durations and the check of
 * a resource address typed by the user.
 */
public final class ArrayUtils {

    public static final int[] SCALE_MODES = playback.ArrayUtils.SCALE_MODES;

    public static String scaleModeLabel(Context context, int scaleMode) {
        return playback.ArrayUtils.getScaleModeTitle(context, scaleMode);
    }

    public static String scaleModeName(int scaleMode) {
        return util.ArrayUtils.scaleModeNames[scaleMode];
    }

    /**
     * Milliseconds of an ISO-8601 period such as "P30d" (days and smaller units only).
     */
    public static long parseDuration(String isoPeriod) {
        return Period.parse(isoPeriod).toStandardDuration().getMillis();
    }

    /**
     * True for the schemes a resource can be loaded from: http, https, ftp, file and content.
     */
    public static boolean isSupportedUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme)
                || "ftp".equalsIgnoreCase(scheme)
                || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_CONTENT.equals(scheme);
    }

    private ArrayUtils() {
    }
}
