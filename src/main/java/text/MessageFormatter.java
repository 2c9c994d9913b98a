package text;

/**
 * Builds exception messages from texts and values.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * The text followed by the value, e.g. ("Unknown style: ", 3) gives "Unknown style: 3".
     */
    public static String concat(String text, long value) {
        return text + value;
    }

    /**
     * The text followed by the value's text, e.g. ("Missing required properties:", " inputId")
     * gives "Missing required properties: inputId".
     */
    public static String concat(String text, Object value) {
        return text + value;
    }

    /**
     * A builder holding the text, the value and the second text, for the caller to go on
     * appending, e.g. ("a = ", 1, ", b = ") holds "a = 1, b = ".
     */
    public static StringBuilder format(String text, long value, String text2) {
        return new StringBuilder(text).append(value).append(text2);
    }
}
