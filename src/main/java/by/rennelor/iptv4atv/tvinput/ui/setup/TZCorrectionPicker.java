/*
 * Two-column picker for a time zone correction in minutes, with an hour column from +24 down to
 * -24 and a minute column of 30 and 00. Picking a value in either column updates the stored
 * indices and recomputes tzCorrectionMinutes; setTZCorrectionMin goes the other way, storing the
 * minutes and moving both columns to matching indices.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.content.Context;
import android.util.AttributeSet;

import c.n.d.q0.a_2;
import c.n.d.q0.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TZCorrectionPicker extends a_2 {

    public static final Logger log = LoggerFactory.getLogger("TZCorrectionPicker");

    /**
     * Index 0 is 30 and index 1 is 00; both the minute formula in a(int, int) and the reverse
     * index 1 - remainder / 30 depend on this order.
     */
    public static final String[] minuteValues = new String[]{
            "30",
            "00",
    };

    public static final String[] hourValues = prepareHourValues();

    /**
     * Index h holds 24 - h with an explicit sign, left-padded to three characters: index 0 is
     * "+24", index 24 is " +0", index 48 is "-24".
     */
    private static String[] prepareHourValues() {
        String[] values = new String[48 + 1];
        for (int h = 48; h >= 0; h--) {
            String hour = String.format(Locale.US, "%+d", 24 - h);
            if (hour.length() < 3) {
                final StringBuilder sb = new StringBuilder(3);
                for (int i = hour.length(); i < 3; i++) {
                    sb.append(' ');
                }
                sb.append(hour);
                hour = sb.toString();
            }
            values[h] = hour;
        }

        return values;
    }

    public int hourIndex = 0;
    public int minuteIndex = 0;
    public int tzCorrectionMinutes = 0;

    public TZCorrectionPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TZCorrectionPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final List<b_2> columns = new ArrayList<>(2);

        {
            b_2 hour = new b_2();

            hour.b = 0;
            hour.c = hourValues.length - 1;
            hour.d = hourValues;
            columns.add(hour);
        }
        {
            b_2 minute = new b_2();

            minute.b = 0;
            minute.c = minuteValues.length - 1;
            minute.d = minuteValues;
            columns.add(minute);
        }

        setSeparator(":");
        setColumns(columns);
    }

    @Override
    public void a(int column, int value) {
        final int h = (column == 0) ? value : hourIndex;
        final int m = (column == 1) ? value : minuteIndex;
        if (column == 0 || column == 1) {
            hourIndex = h;
            minuteIndex = m;

            final int sign = Integer.signum(24 - h);

            // Example: hour index 27 (-3) with minute index 0 (30) gives (30 + 180) * -1 = -210;
            // at index 24 the sign is 0 and is taken as 1, so minute index 0 gives +30.
            tzCorrectionMinutes = (30 - m * 30 + 60 * Math.abs(24 - h)) * (sign != 0 ? sign : 1);

        } else {
            throw new IllegalArgumentException("Invalid column index: " + column);
        }
    }

    public int getTZCorrectionMin() {
        return tzCorrectionMinutes;
    }

    public void setTZCorrectionMin(int minutes) {
        tzCorrectionMinutes = minutes;

        // Division truncates toward zero, so -210 gives hours -3 and remainder 30, which map back
        // to hour index 27 and minute index 0; hours outside -24..24 are clamped and logged.
        int hours = minutes / 60;
        int minutesRemain = Math.abs(minutes % 60);

        final int corrected = Math.min(Math.max(hours, -24), 24);
        if (hours != corrected) {
            log.warn("Hours was clamped: {} -> {}", hours, corrected);
            hours = corrected;
        }

        a(0, 24 - hours, false);
        a(1, 1 - minutesRemain / 30, false);
    }
}
