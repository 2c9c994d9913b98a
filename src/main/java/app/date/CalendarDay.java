package app.date;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The calendar day, in the device's time zone, that a timestamp falls on.
 */
public final class CalendarDay {

    public final long timeMs;

    public CalendarDay(long timeMs) {
        this.timeMs = timeMs;
    }

    /**
     * Days since 1970-01-01 in the default time zone: two timestamps give the same value exactly
     * when they fall on the same local date.
     */
    public long getDay() {
        long localMs = timeMs + TimeZone.getDefault().getOffset(timeMs);
        return Math.floorDiv(localMs, TimeUnit.DAYS.toMillis(1));
    }
}
