package app.text;

/**
 * Small text helpers for toString output.
 */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * The label followed by the value, e.g. ("addedAutoMs=", 5) gives "addedAutoMs=5".
     */
    public static String format(String label, long value) {
        return label + value;
    }
}
