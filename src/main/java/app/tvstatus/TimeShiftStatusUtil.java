package app.tvstatus;

import android.media.tv.TvInputService;
import android.os.Build;

/**
 * Tells the system whether time-shift works for a session (TvInputManager.TIME_SHIFT_STATUS_*).
 * The call exists from API 23; older systems are not told.
 */
public final class TimeShiftStatusUtil {

    private TimeShiftStatusUtil() {
    }

    public static void notifyTimeShiftStatus(TvInputService.Session session, int status) {
        if (Build.VERSION.SDK_INT >= 23) {
            session.notifyTimeShiftStatusChanged(status);
        }
    }
}
