/*
 * Static helpers that format an error message to text and show it as a long toast, logging the
 * text at debug level first. Both show overloads delegate, so every path ends in showText.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

import analytics.Analytics;

import app.error.ErrorMessageImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.ArrayUtils;

public final class ToastUtils {
    public static final Logger log = LoggerFactory.getLogger("ToastUtils");

    public static void showError(Context context, ErrorMessageImpl message) {
        showText(context, ArrayUtils.formatError(context, message));
    }

    public static void show(Context context, ErrorMessageImpl message) {
        showError(context, message);
    }

    public static void show(Context context, String message) {
        showText(context, message);
    }

    public static void showText(Context context, String message) {
        log.debug(message.toString());
        try {
            // A NullPointerException from making or showing the toast is logged and reported to
            // analytics rather than passed to the caller.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (NullPointerException npe) {
            log.error("Failed to show toast", npe);
            Analytics.hub().notifyError(npe);
        }
    }
}
