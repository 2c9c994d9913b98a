package format;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats times for messages shown to the user.
 */
public final class DisplayFormat {

    private DisplayFormat() {
    }

    /**
     * Medium date and short time of the default locale, for a time in milliseconds since the epoch.
     */
    public static String format(long timeMs) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(timeMs));
    }
}
