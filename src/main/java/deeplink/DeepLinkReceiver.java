/*
 * Broadcast receiver for deep link dispatch results that reads the URI, success flag and error
 * message extras from the intent. Successful links are logged and dispatched as a DeepLinkReceived
 * event. Failures are logged as errors and reported to the analytics hub as a Throwable that
 * includes the URI and the message.
 */
package deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import analytics.Analytics;
import app.events.DeepLinkReceived;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeepLinkReceiver extends BroadcastReceiver {

    public static final Logger LOG = LoggerFactory.getLogger("Deep");

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_URI");
        // Defaults to false, so an intent without this extra is handled as a failure.
        boolean success = intent.getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", false);
        String errMessage = intent.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE");

        if (success) {
            LOG.debug("Success: {}", uri);
            Analytics.hub().dispatch(new DeepLinkReceived(uri, errMessage));
        } else {
            LOG.error("Failed: {}. Error: {}", uri, errMessage);
            Analytics.hub().notifyError(new Throwable("Failed to process deep link (" + uri + "). Error: " + errMessage));
        }
    }
}
