/*
 * Static forwards to platform setters for job constraints, a configuration's colour mode, a text
 * view's autofill behaviour and exported broadcast registration.
 */
package compat.platform;

import android.app.job.JobInfo;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.widget.TextView;

import android.content.BroadcastReceiver;

public final class JobApiHelper {

    public static void setRequiresBatteryNotLow(JobInfo.Builder builder,
                                                boolean batteryNotLow) {
        builder.setRequiresBatteryNotLow(batteryNotLow);
    }

    public static void setRequiresStorageNotLow(JobInfo.Builder builder,
                                                boolean storageNotLow) {
        builder.setRequiresStorageNotLow(storageNotLow);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Writes the public field directly, so the passed Configuration is changed in place.
        configuration.colorMode = colorMode;
    }

    public static void setImportantForAutofill(TextView textView) {
        textView.setImportantForAutofill(2 /* View.IMPORTANT_FOR_AUTOFILL_NO */);
    }

    public static void clearAutofillHints(TextView textView) {
        // The String[] cast picks the varargs overload and passes a null array, which clears any
        // hints set before.
        textView.setAutofillHints((String[]) null);
    }

    public static void registerExportedReceiver(Context context,
                                                BroadcastReceiver broadcastReceiver,
                                                IntentFilter filter) {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver, not only the app's
        // own broadcasts.
        context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
    }
}
