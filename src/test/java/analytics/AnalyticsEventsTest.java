package analytics;

import static org.junit.Assert.assertTrue;

import android.net.NetworkInfo;

import app.events.NetworkStatus;

import by.rennelor.soltedor.host.HostTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's events reach analytics and crash reporting. A network status sets the network
 * type user property and the network crash keys; the other events on the same stream pass them by.
 */
@RunWith(HostTestRunner.class)
public class AnalyticsEventsTest {

    @Test
    public void aNetworkStatusReachesTheUserPropertyAndTheCrashKeys() {
        RuntimeEnvironment.getApplication();
        Analytics.hub().dispatch(new NetworkStatus(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED,
                "ETHERNET", null, true, false, false, null, null));

        long deadline = System.currentTimeMillis() + 10_000;
        while (!logged("FirebaseAnalytics", "setUserProperty network_type=ETHERNET")
                || !logged("FirebaseCrashlytics", "setCustomKey network_type=ETHERNET")) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
