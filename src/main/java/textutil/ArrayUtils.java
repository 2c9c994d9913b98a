package textutil;

/**
 * Text helpers for analytics values.
 */
public final class ArrayUtils {

    /** Analytics parameter values longer than this are cut. */
    public static final int MAX_VALUE_LENGTH = 100;

    private ArrayUtils() {
    }

    /**
     * The text as an analytics parameter value: cut to MAX_VALUE_LENGTH characters.
     */
    public static String encodeString(String text) {
        return text.length() > MAX_VALUE_LENGTH ? text.substring(0, MAX_VALUE_LENGTH) : text;
    }
}
