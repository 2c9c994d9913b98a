/*
 * Expands catchup macros in a string into numbers derived from a CatchupTimeRange. The constructor
 * registers fifteen tokens, each bound to a Placeholder. Nine are TimestampFormatter kinds that
 * give epoch-second and duration values. Six are DatePatternFormatter kinds that print calendar
 * fields of the start time through this object's formatters. applyPlaceholders walks the map in
 * registration order and replaces each token it finds, while effectiveDuration and formatSeconds
 * hold the arithmetic the formatters share.
 */
package app.catchup2;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

// Replaces catchup placeholders in a source with values computed from a CatchupTimeRange.
public final class CatchupTemplate {

    private static final String MACRO_DATE_START = "${timestamp}";
    private static final String MACRO_DATE_LOCAL_START = "${start}";
    private static final String MACRO_OFFSET = "${offset}";
    private static final String MACRO_DURATION = "${duration}";
    private static final String MACRO_END = "${end}";
    private static final String MACRO_UTC = "{utc}";
    private static final String MACRO_LUTC = "{lutc}";
    private static final String MACRO_UTC_END = "{utcend}";
    private static final String MACRO_DURATION_DOUBLE_BRACES = "{duration}";
    private static final String MACRO_DATE_YEAR = "{Y}";
    private static final String MACRO_DATE_MONTH = "{m}";
    private static final String MACRO_DATE_DAY = "{d}";
    private static final String MACRO_DATE_HOUR = "{H}";
    private static final String MACRO_DATE_MINUTE = "{M}";
    private static final String MACRO_DATE_SECOND = "{S}";

    /**
     * These Joda formatters have no explicit zone, so they print in the JVM default zone. The {Y}
     * to {S} fields are therefore local calendar values, while the other tokens are zone-free
     * epoch counts.
     */
    public final DateTimeFormatter yearFormat = DateTimeFormat.forPattern("YYYY");
    public final DateTimeFormatter monthFormat = DateTimeFormat.forPattern("MM");
    public final DateTimeFormatter dayFormat = DateTimeFormat.forPattern("dd");
    public final DateTimeFormatter hourFormat = DateTimeFormat.forPattern("HH");
    public final DateTimeFormatter minuteFormat = DateTimeFormat.forPattern("mm");
    public final DateTimeFormatter secondFormat = DateTimeFormat.forPattern("ss");

    // Upper bound for the duration when none was requested.
    public static final long DEFAULT_DURATION = TimeUnit.HOURS.toMillis(4L);
    public static final int DEFAULT_FLAG = 0;

    public interface Placeholder {

        String format(CatchupTimeRange timeRange);
    }

    /**
     * ImmutableMap keeps builder order, and applyPlaceholders replaces tokens in exactly that
     * order.
     */
    public final ImmutableMap<String, Placeholder> placeholders;
    /**
     * The same keys as a list, in registration order.
     */
    public final ImmutableList<String> placeholderKeys;

    public CatchupTemplate() {
        // The expected size of 16 is only a capacity hint; fifteen entries are added.
        ImmutableMap.Builder<String, Placeholder> placeholderBuilder = ImmutableMap.builderWithExpectedSize(
                /* expectedKeys */ 0x10);

        placeholderBuilder.put(MACRO_DATE_START, new TimestampFormatter(0));
        placeholderBuilder.put(MACRO_DATE_LOCAL_START, new TimestampFormatter(1));
        placeholderBuilder.put(MACRO_OFFSET, new TimestampFormatter(2));
        // ${duration} must be registered before {duration}. The latter is a substring of the
        // former, so replacing {duration} first would leave a stray "$" in front of the number.
        placeholderBuilder.put(MACRO_DURATION, new TimestampFormatter(3));
        placeholderBuilder.put(MACRO_END, new TimestampFormatter(4));
        placeholderBuilder.put(MACRO_UTC, new TimestampFormatter(5));
        placeholderBuilder.put(MACRO_LUTC, new TimestampFormatter(6));
        placeholderBuilder.put(MACRO_UTC_END, new TimestampFormatter(7));
        placeholderBuilder.put(MACRO_DURATION_DOUBLE_BRACES, new TimestampFormatter(8));
        placeholderBuilder.put(MACRO_DATE_YEAR, new DatePatternFormatter(CatchupTemplate.this, 5));
        placeholderBuilder.put(MACRO_DATE_MONTH, new DatePatternFormatter(CatchupTemplate.this, 0));
        placeholderBuilder.put(MACRO_DATE_DAY, new DatePatternFormatter(CatchupTemplate.this, 1));
        placeholderBuilder.put(MACRO_DATE_HOUR, new DatePatternFormatter(CatchupTemplate.this, 2));
        placeholderBuilder.put(MACRO_DATE_MINUTE, new DatePatternFormatter(CatchupTemplate.this, 3));
        placeholderBuilder.put(MACRO_DATE_SECOND, new DatePatternFormatter(CatchupTemplate.this, 4));

        placeholders = placeholderBuilder.build();
        ImmutableSet<String> keys = placeholders.keySet();
        placeholderKeys = ImmutableList.copyOf(keys);
    }

    public final String applyPlaceholders(String source, CatchupTimeRange timeRange) {
        String replacedSource = source;

        // Every entry is visited, but a token absent from the text is skipped, so its formatter is
        // never evaluated.
        Iterator iterator = placeholders.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry e = (Map.Entry) iterator.next();
            String placeholder = (String) e.getKey();

            if (replacedSource.contains(placeholder)) {
                // String.replace substitutes all occurrences, e.g. "{utc}-{utc}" with a start of
                // 1000 s becomes "1000-1000". The inserted values are digits, so they cannot form
                // a later token.
                replacedSource = replacedSource.replace(placeholder, ((Placeholder) e.getValue()).format(timeRange));
            }
        }

        return replacedSource;
    }

    public static long effectiveDuration(CatchupTimeRange range) {
        long duration = range.duration;
        // -1 marks an open-ended range. The duration then becomes the time since start, capped at
        // four hours: a start 90 min before now gives 5,400,000 ms, and a start 6 h before gives
        // 14,400,000 ms.
        if (duration == -1L) {
            long elapsed = range.now - range.start;
            duration = Math.min(DEFAULT_DURATION, elapsed);
        }

        return duration;
    }

    public static String formatSeconds(long ms) {
        // Truncates toward zero, e.g. 90,999 ms gives "90".
        return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(ms));
    }
}
