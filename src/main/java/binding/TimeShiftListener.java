package binding;

import androidx.annotation.Nullable;

import timeshift.TimeShiftController;

/**
 * Told whenever the session's time-shift controller changes; null when there is none.
 */
public interface TimeShiftListener {

    void onTimeShiftControllerChanged(@Nullable TimeShiftController timeShiftController);
}
