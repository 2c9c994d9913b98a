/*
 * Adapts time-shift controller change notifications into handle, so implementers write one method
 * that receives each new controller.
 */
package app.callback;

import binding.TimeShiftListener;
import timeshift.TimeShiftController;

public interface ResultHandler extends TimeShiftListener {

    void handle(TimeShiftController timeShift);
    
    @Override
    default void onTimeShiftControllerChanged(TimeShiftController timeShiftController) {
        handle(timeShiftController);
    }
}
