package bh;

/**
 * Duration parsing of the billing screen's remote config values.
 */
public final class ArrayUtils {

    /** Milliseconds of an ISO-8601 period such as "P1d". */
    public static long parseDurationMillis(String isoPeriod) {
        return helpers.ArrayUtils.parseDuration(isoPeriod);
    }

    private ArrayUtils() {
    }
}
