/*
 * Launches the dispatcher activity under Robolectric with a given intent and collects every local
 * broadcast sent on the deep-link action. It then checks that the launch yields exactly one
 * failure report and a finishing activity. listen has to run before dispatch, because a receiver
 * sees only broadcasts sent after it is registered. dispatch drains the main looper, so the report
 * has arrived by the time the assertions run.
 */
package by.rennelor.deep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * A preview's deep link (soltedor://navigate/tv/channel/{id}) reaches the dispatcher
 * activity. Its route registry is empty here, so the link is reported as not handled on the local
 * broadcast the app's deep-link receiver listens to, and the activity finishes without starting
 * anything.
 */
@RunWith(HostTestRunner.class)
public class DeepLinkDispatcherActivityTest {

    @Test
    public void unmatchedChannelLinkIsReportedAsFailedAndTheActivityFinishes() {
        List<Intent> reports = listen();

        DeepLinkDispatcherActivity activity = dispatch(
                new Intent(Intent.ACTION_VIEW, Uri.parse("soltedor://navigate/tv/channel/42")));

        assertTrue(activity.isFinishing());
        // No activity is started, so the unmatched link is not handed on to any screen.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(1, reports.size());
        Intent report = reports.get(0);
        // The report carries the raw link back unchanged. The template extra is an empty string,
        // not null, since no route matched.
        assertEquals("soltedor://navigate/tv/channel/42", report.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_URI"));
        assertEquals("", report.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_URI_TEMPLATE"));
        // The default of true makes this fail if the extra is absent, so it proves false was
        // actually sent.
        assertFalse(report.getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", true));
        assertNotNull(report.getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE"));
    }

    @Test
    public void launchWithoutALinkIsReportedWithAnEmptyUri() {
        List<Intent> reports = listen();

        // An intent with no data URI still produces a report; its URI extra is an empty string
        // rather than null.
        DeepLinkDispatcherActivity activity = dispatch(new Intent(Intent.ACTION_VIEW));

        assertTrue(activity.isFinishing());
        assertEquals(1, reports.size());
        assertEquals("", reports.get(0).getStringExtra("com.airbnb.deeplinkdispatch.EXTRA_URI"));
        assertFalse(reports.get(0).getBooleanExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", true));
    }

    private static DeepLinkDispatcherActivity dispatch(Intent intent) {
        // Only create() is driven. The test expects the report and finish() to happen during
        // onCreate, so later lifecycle steps are not run.
        ActivityController<DeepLinkDispatcherActivity> controller =
                Robolectric.buildActivity(DeepLinkDispatcherActivity.class, intent);
        DeepLinkDispatcherActivity activity = controller.create().get();
        // The local broadcast is delivered on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<Intent> listen() {
        List<Intent> reports = new ArrayList<>();
        // Each matching broadcast is appended to the returned list. The list fills only when the
        // main looper runs, as dispatch makes it do.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION"));
        return reports;
    }
}
