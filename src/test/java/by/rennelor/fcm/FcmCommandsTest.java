/*
 * Sends FCM data messages straight to the messaging service's onMessageReceived and checks what
 * each command leaves behind. The effects checked are unique work queued in WorkManager with its
 * input data, a user property logged for analytics, preference values set or removed, and the
 * remote config fetch interval. setUp waits for the handler registry before creating the service.
 * settle polls a condition while draining the main looper, because several effects arrive
 * asynchronously.
 */
package by.rennelor.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import analytics.Analytics;

import app.fcm.FcmHandlerRegistry;

import by.rennelor.soltedor.host.HostTestRunner;

import billing.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.f2prateek.rx.preferences2.Preference;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Commands sent through FCM reach their handlers through the messaging service.
 */
@RunWith(HostTestRunner.class)
public class FcmCommandsTest {

    private FcmManager.FcmService service;

    @Before
    public void setUp() {
        FcmHandlerRegistry fcm = Analytics.instance.component.getFcmHandlerRegistry();
        // The service is created only once the registry holds as many disposables as handlers, so
        // every test starts after that setup has settled.
        settle(() -> fcm.disposables.size() == fcm.handlers.size());
        service = Robolectric.buildService(FcmManager.FcmService.class).create().get();
    }

    /**
     * Takes keys and values in alternation and adds each pair to the message data. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key.
     */
    private void send(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The callback runs directly on the test thread, not through Firebase delivery.
        service.onMessageReceived(message.build());
    }

    @Test
    public void sendBugReportQueuesTheReportWork() throws Exception {
        send("send_bug_report", "Logs please");

        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        List<WorkInfo> infos = work.getWorkInfosForUniqueWork("tag.work.bug.report.send").get();
        assertEquals(1, infos.size());
        String id = infos.get(0).getId().toString();
        // WorkManager's Room database rejects queries on the main thread by default, so the spec
        // is read on a pool thread through supplyAsync.
        WorkSpec spec = CompletableFuture.supplyAsync(() -> work.getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
        assertEquals("Logs please", spec.input.getString("message"));
        // The report text comes from the command's value, while the user name is fixed to
        // "auto:fcm" for reports requested this way.
        assertEquals("auto:fcm", spec.input.getString("username"));
    }

    @Test
    public void setUserPropertyReachesAnalytics() {
        send("set_user_property", "beta_tester", "property_value", "yes");

        // The property is checked through the captured log under the FirebaseAnalytics tag,
        // matching the exact "name=value" text.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("setUserProperty beta_tester=yes")));
    }

    @Test
    public void staleConfigStateForcesTheNextRemoteConfigFetch() {
        Preference<Boolean> stale = Analytics.instance.component.getPreferencesProvider().getBoolean("shared_config.stale", false);

        send("config_state", "stale", "reason", "test");
        // The stale flag is set by the time send returns, with no looper draining needed.
        assertTrue(stale.get());

        Analytics.remoteConfig().fetch();
        // The fetch clears the flag asynchronously. After that, the settings must show a minimum
        // fetch interval of zero seconds.
        settle(() -> !stale.get());
        assertEquals(0L, FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().getMinimumFetchIntervalInSeconds());
    }

    @Test
    public void tokenRegisterDropsTheStoredTokenHash() {
        Preference<String> hash = Analytics.instance.component.getFcmManager().tokenHashes;
        hash.set("abc");

        send("fcm_token_register", "test");

        // The command removes the stored hash rather than overwriting it, so isSet turns false.
        assertFalse(hash.isSet());
    }

    @Test
    public void registerPurchaseWithoutPurchasesResetsTheRegisteredFlags() throws Exception {
        SharedPreferences prefs = Analytics.instance.component.getSharedPreferences();
        prefs.edit().putBoolean("billing.token.registered_yearly", true).commit();

        send("register_purchase", "test");
        // The billing manager takes these commands from the replayed messages once it exists.
        Analytics.billing();
        // With no purchases, the yearly flag is removed from the preferences and no registration
        // work exists for that SKU.
        settle(() -> !prefs.contains("billing.token.registered_yearly"));

        assertTrue(WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("tag.work.billing.register:yearly").get().isEmpty());
    }

    @Test
    public void registerPurchaseQueuesARegistrationForTheBoughtSku() throws Exception {
        BillingManager billing = Analytics.billing();
        // A purchase comes only from this test's own call of the client's purchases-updated listener.
        billing.billingClient.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), List.of(new Purchase(
                "{\"orderId\": \"GPA.1\", \"productId\": \"monthly\", \"purchaseToken\": \"token-1\", \"purchaseState\": 1}", "sig")));
        // Purchases reach purchasesSubject asynchronously. The command is sent only after the
        // subject holds a non-empty list.
        settle(() -> billing.purchasesSubject.hasValue() && !billing.purchasesSubject.getValue().isEmpty());

        send("register_purchase", "test");

        WorkManagerImpl work = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        List<WorkInfo> infos = work.getWorkInfosForUniqueWork("tag.work.billing.register:monthly").get();
        assertEquals(1, infos.size());
        String id = infos.get(0).getId().toString();
        WorkSpec spec = CompletableFuture.supplyAsync(() -> work.getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
        // Keys are not checked, only that the SKU, order id and token all appear among the work's
        // input values.
        assertTrue(spec.input.getKeyValueMap().values().containsAll(List.of("monthly", "GPA.1", "token-1")));
    }

    private static void settle(BooleanSupplier done) {
        // Polls for at most ten seconds of wall time. Each pass runs the main looper's queued
        // tasks and yields to other threads; a timeout fails the test through assertTrue.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
