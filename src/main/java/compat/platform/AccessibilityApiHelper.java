/*
 * Static forwards to platform calls that set a job's required network, mark a job important while
 * the app is in the foreground, and flag a view as an accessibility heading.
 */
package compat.platform;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.view.View;

public final class AccessibilityApiHelper {

    public static void setRequiredNetwork(JobInfo.Builder builder,
                                          NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setAccessibilityHeading(View view) {
        view.setAccessibilityHeading(true);
    }
}
