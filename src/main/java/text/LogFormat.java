package text;

/**
 * Formats values for log lines.
 */
public final class LogFormat {

    private LogFormat() {
    }

    /** The value in single quotes, so that empty or padded values stand out in the log. */
    public static String format(String value) {
        return "'" + value + "'";
    }
}
