package app.collections;

/**
 * Text helpers of analytics events.
 */
public final class ArrayUtils {

    /** Longest parameter value an analytics event keeps. */
    public static final int MAX_PARAM_LENGTH = 100;

    /**
     * Makes free text fit an analytics parameter: null becomes empty, line breaks become spaces and
     * the text is cut to MAX_PARAM_LENGTH characters.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return "";
        }
        String oneLine = text.trim().replaceAll("\\s+", " ");
        return oneLine.length() > MAX_PARAM_LENGTH ? oneLine.substring(0, MAX_PARAM_LENGTH) : oneLine;
    }

    private ArrayUtils() {
    }
}
