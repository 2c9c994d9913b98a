/*
 * Forwards two platform calls: reading recorded process exit reasons and giving an input editor
 * its surrounding text.
 */
package compat.platform;

import android.app.ActivityManager;
import android.view.inputmethod.EditorInfo;

import java.util.List;

public final class ProcessApiHelper {

    public static List getHistoricalProcessExitReasons(ActivityManager activityManager) {
        // A null package, pid 0 and a limit of 0 ask for every recorded exit of the calling app.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }

    public static void setInitialSurroundingSubText(EditorInfo editorInfo, CharSequence subText) {
       editorInfo.setInitialSurroundingSubText(subText, 0);
    }
}
