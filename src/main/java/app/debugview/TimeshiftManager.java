package app.debugview;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the debug view's time-shift streams (pds and time-shift state).
 */
public final class TimeshiftManager {

    public static final Logger LOG = LoggerFactory.getLogger("TimeshiftManager");

    private TimeshiftManager() {
    }
}
