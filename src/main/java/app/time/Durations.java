package app.time;

import java.util.Locale;

/**
 * Formats durations for logs.
 */
public final class Durations {

    private Durations() {
    }

    /**
     * A duration in milliseconds as "1:02:03" (hours only when non-zero, "2:03" otherwise), with
     * ".456" milliseconds appended when withMillis is set. Negative durations get a leading "-".
     */
    public static String format(long durationMs, boolean withMillis) {
        String sign = durationMs < 0 ? "-" : "";
        long ms = Math.abs(durationMs);
        long hours = ms / 3_600_000L;
        long minutes = (ms / 60_000L) % 60L;
        long seconds = (ms / 1_000L) % 60L;
        String text = hours > 0
                ? String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds)
                : String.format(Locale.US, "%s%d:%02d", sign, minutes, seconds);
        return withMillis ? text + String.format(Locale.US, ".%03d", ms % 1_000L) : text;
    }
}
