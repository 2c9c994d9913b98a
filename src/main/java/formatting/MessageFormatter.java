package formatting;

/**
 * Builds exception messages from a text and a value.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * The text followed by the value, e.g. ("Invalid channel: ", 5) gives "Invalid channel: 5".
     */
    public static String concat(String text, long value) {
        return text + value;
    }
}
