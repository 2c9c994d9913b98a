package app.util;

/**
 * Name tables for the overlay presenters.
 */
public final class ArrayUtils {

    /**
     * Indexed by scale mode.
     */
    public static final String[] SCALE_MODE_NAMES = util.ArrayUtils.scaleModeNames;

    private ArrayUtils() {
    }
}
