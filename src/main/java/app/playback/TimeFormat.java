package app.playback;

import com.google.android.exoplayer2.C;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.date.CalendarDay;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formatting of times and timestamps for logs.
 */
public final class TimeFormat {

    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("HH:mm:ss.SSS");
    public static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormat.forPattern("yy-MM-dd HH:mm:ss.SSS");

    /**
     * Formats milliseconds as seconds with two decimals, like:
     * <p>
     * 12.64
     *
     * @param timeMs            timestamp in milliseconds
     * @param includePlusOption if {@code true} plus sign is printed if time positive
     * @return "-", if timestamp is unknown
     */
    public static String formatSeconds(long timeMs, boolean includePlusOption) {
        // Locale.US keeps "." as the decimal mark on every device locale.
        String format = includePlusOption ? "%+.2f" : "%.2f";
        // C.TIME_UNSET marks an unknown time.
        if (timeMs == C.TIME_UNSET) {
            return "-";
        } else {
            // For example, 12640 gives "12.64", or "+12.64" with the plus option; -500 gives
            // "-0.50".
            return String.format(Locale.US, format, timeMs / 1000F);
        }
    }

    /**
     * Formats timestamp like:
     * <p>
     * 12:00:00.512 if it is within 4 hours of now or on the same day
     * <p>
     * 20-11-09 12:00:00.512 otherwise
     *
     * @param timeMs timestamp in milliseconds
     * @return "-", if timestamp is unknown
     */
    public static String formatTimestamp(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            return "-";
        }

        long currentTime = System.currentTimeMillis();
        // Within 4 hours either way, only the time is printed, even across midnight. For example,
        // 23:30 seen at 01:00 the next day prints just "23:30:00.000".
        if (Math.abs(currentTime - timeMs) < TimeUnit.HOURS.toMillis(4)) {
            return TIME_FORMAT.print(timeMs);
        }

        // Beyond 4 hours, the date is added only when the calendar days differ.
        return new CalendarDay(currentTime).getDay() == new CalendarDay(timeMs).getDay() ?
                TIME_FORMAT.print(timeMs) : DATE_TIME_FORMAT.print(timeMs);
    }
}
