package app.callback;

import timeshift.TimeShiftController;

/**
 * handle receives a TimeShiftController and returns nothing to the caller.
 */
public interface ResultHandler {

    void handle(TimeShiftController timeShift);
    
}
