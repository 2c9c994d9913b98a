/*
 * Waits for the started application to reach four states at once: memory monitor set, one
 * disposable per FCM handler, a present signed-in user, and a logged sign-in event. It then checks
 * that these states describe the same start. The poll idles the main looper and yields so that
 * work begun at process start can finish. A 10-second deadline turns a hang into a failure instead
 * of a stuck test.
 */
package app.soltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import analytics.Analytics;

import app.fcm.FcmHandlerRegistry;
import app.tvinput.di.AppComponentApi;

import by.rennelor.soltedor.host.HostTestRunner;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The process start signs in through the Auth stand-in (and reports it), registers a
 * listener on the FCM messages for every command handler, and sets the memory watcher.
 */
@RunWith(HostTestRunner.class)
public class AppStartTest {

    @Test
    public void startSignsInRegistersTheFcmHandlersAndSetsTheMemoryWatcher() {
        SoltedorApplication app = (SoltedorApplication) RuntimeEnvironment.getApplication();
        AppComponentApi component = Analytics.instance.component;
        FcmHandlerRegistry fcm = component.getFcmHandlerRegistry();
        long deadline = System.currentTimeMillis() + 10_000;
        // Every condition is re-read on each pass because start-up work finishes in no fixed
        // order; hasValue comes before getValue so the user state is not read while still empty.
        while (app.memoryMonitor == null || fcm.disposables.size() < fcm.handlers.size()
                || !component.getAuthManager().userState.hasValue()
                || !component.getAuthManager().userState.getValue().isPresent() || !signInLogged()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }

        // Called only after the loop has seen a present user state.
        String uid = component.getAuthManager().currentUserStream().blockingGet();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), uid);
        List<String> names = new ArrayList<>();
        for (FcmHandlerRegistry.FcmHandler handler : fcm.handlers) {
            names.add(handler.getName());
        }
        // containsAll lets the registry hold more handlers than the four named, so adding one
        // keeps this passing.
        assertTrue(names.containsAll(List.of("send_bug_report", "set_user_property", "config_state", "fcm_token_register")));
        assertEquals(fcm.handlers.size(), fcm.disposables.size());
        assertTrue(fcm.fcmManager.messages.hasObservers());
        assertSame(component.getMemoryTrimWatcher(), app.memoryMonitor);
        // Stricter than signInLogged: the logged sign_in event must carry the same uid the auth
        // manager returned.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent sign_in") && log.msg.contains(uid)));
    }

    /** The sign-in event reaches analytics after the user state is set. */
    private static boolean signInLogged() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("logEvent sign_in"));
    }
}
