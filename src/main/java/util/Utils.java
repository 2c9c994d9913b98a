package util;

import android.text.format.DateUtils;

/**
 * Formatting helpers for log lines.
 */
public final class Utils {

    private Utils() {
    }

    /** The time as a span from now, e.g. "in 2 hours" or "5 minutes ago". */
    public static String formatTimeRelative(long timeMillis, long nowMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, nowMillis, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
