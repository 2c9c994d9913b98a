/*
 * Shows a timezone correction as two leanback picker columns, signed hours and half hours, and
 * turns the selected indices into a signed minute count. onColumnValueChanged records the changed
 * column and recomputes tzCorrectionMin. setTZCorrectionMin stores a value and moves both columns
 * to matching positions. Both depend on hour index 0 being +24 and index 48 being -24.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.math.MathUtils;
import androidx.leanback.widget.picker.Picker;
import androidx.leanback.widget.picker.PickerColumn;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI picker widget for tz time correction setting.
 * Hours column goes from +24 to -24, minutes column is either 30 or 00.
 */
public class TZCorrectionPicker extends Picker {

    public static final Logger LOG = LoggerFactory.getLogger("TZCorrectionPicker");

    /**
     * Holds 49 labels, where index i shows 24 - i: index 19 is " +5", index 24 is " +0" and index
     * 48 is "-24".
     */
    public static final String[] HOUR_VALUES;
    /**
     * Index 0 is "30" and index 1 is "00", so a higher index stands for fewer minutes.
     */
    public static final String[] MINUTE_VALUES = new String[]{"30", "00"};

    static {
        // values from +24 down to -24, left-padded to 3 characters
        final String[] hourValues = new String[24 * 2 + 1];
        for (int i = 0; i <= 24 * 2; ++i) {
            final int hour = 24 - i;
            String hourRaw = String.format(Locale.US, "%+d", hour);
            // "%+d" turns 5 into "+5", two characters, so one space is prepended; three-character
            // values such as "+24" or "-10" are kept as they are.
            if (hourRaw.length() < 3) {
                final StringBuilder builder = new StringBuilder(3);
                for (int length = hourRaw.length(); length < 3; length++) {
                    builder.append(' ');
                }
                hourRaw = builder.append(hourRaw).toString();
            }
            hourValues[i] = hourRaw;
        }
        HOUR_VALUES = hourValues;
    }

    // current column selections and the resulting correction
    public int hourValue = 0;
    public int minuteValue = 0;
    public int tzCorrectionMin = 0;

    public TZCorrectionPicker(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        final ArrayList<PickerColumn> columns = new ArrayList<>(2);
        final PickerColumn hoursColumn = new PickerColumn();
        hoursColumn.setMinValue(0);
        hoursColumn.setMaxValue(HOUR_VALUES.length - 1);
        hoursColumn.setStaticLabels(HOUR_VALUES);
        columns.add(hoursColumn);

        final PickerColumn minutesColumn = new PickerColumn();
        minutesColumn.setMinValue(0);
        minutesColumn.setMaxValue(MINUTE_VALUES.length - 1);
        minutesColumn.setStaticLabels(MINUTE_VALUES);
        columns.add(minutesColumn);

        setSeparator(":");
        setColumns(columns);
    }

    @Override
    public final void onColumnValueChanged(int columnIndex, int newValueIndex) {
        {
            // The changed column takes its new index and the other column keeps its stored index.
            final int tmpHours = (columnIndex == 0) ? newValueIndex : hourValue;
            final int tmpMinutes = (columnIndex == 1) ? newValueIndex : minuteValue;

            if (columnIndex == 0) {
                hourValue = tmpHours;
            } else if (columnIndex == 1) {
                minuteValue = tmpMinutes;
            } else {
                // This throws before any field is changed, so an invalid index leaves the stored
                // state as it was.
                throw new IllegalArgumentException("Invalid column index: " + columnIndex);
            }

            final int hours = 24 - tmpHours;

            // For example, hour index 25 (-1) with minute index 0 ("30") gives (1 - 0) * 30 + 1 *
            // 60 = 90 and then -90. An hour of 0 uses sign +1, so " +0" with "30" gives +30.
            final int minutes =
                    (MINUTE_VALUES.length - 1 - tmpMinutes) * (60 / MINUTE_VALUES.length) +
                            Math.abs(hours) * 60;

            tzCorrectionMin = minutes * (hours != 0 ? Integer.signum(hours) : 1);
        }
    }

    /**
     * Correction in minutes.
     * Consists of +/- HH:MM.
     */
    public int getTZCorrectionMin() {
        return tzCorrectionMin;
    }

    /**
     * Only tzCorrectionMin and the column positions are set here; hourValue and minuteValue are
     * not assigned.
     */
    public void setTZCorrectionMin(int tzCorrectionMin) {
        this.tzCorrectionMin = tzCorrectionMin;

        // Java division truncates toward zero, so -90 gives -1 hours and a remainder of -30, whose
        // absolute value is 30.
        final int toHours = (tzCorrectionMin / 60);
        final int toMinutes = Math.abs(tzCorrectionMin % 60);

        // When clamping changes the hour, the change is logged. tzCorrectionMin keeps the value as
        // passed in.
        int actualHours = MathUtils.clamp(toHours, -24, 24);

        if (toHours != actualHours) {
            LOG.warn("Hours was clamped: {} -> {}", toHours, actualHours);
        }

        // 24 - hours turns an hour into its label index; for example, -1 gives index 25.
        setColumnValue(0, 24 - actualHours, false);
        // 0 to 29 minutes select index 1 ("00") and 30 to 59 select index 0 ("30"), so -90 lands
        // on column positions 25 and 0.
        setColumnValue(1, 1 - (toMinutes / 30), false);
    }
}
