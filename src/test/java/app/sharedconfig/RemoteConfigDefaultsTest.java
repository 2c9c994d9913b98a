package app.sharedconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics.Analytics;


import by.rennelor.iptv4atv.tvinput.service.configs.NotificationsConfig;
import by.rennelor.soltedor.host.HostTestRunner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jakewharton.rxrelay3.BehaviorRelay;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's shared config serves the local defaults until the remote config is fetched;
 * a value changed on the remote side reaches its reader after the next fetch.
 */
@RunWith(HostTestRunner.class)
public class RemoteConfigDefaultsTest {

    @Test
    public void defaultsAreServedAndAChangedValueReachesItsReader() {
        SharedConfig config = Analytics.remoteConfig();
        assertEquals("https://app.example/faq/", config.getString("cfg_faq_url"));
        assertEquals(5L, config.getLong("cfg_player_max_recover_attempts"));
        assertTrue(config.getBoolean("def_player_auto_restart_on_error"));
        BehaviorRelay<NotificationsConfig> notifications = Analytics.instance.configs.getNotificationsConfig();
        NotificationsConfig.PresentationMode initial = notifications.getValue().getPresentationMode();
        assertEquals(NotificationsConfig.defaultPresentationMode, initial);

        NotificationsConfig.PresentationMode changed = initial == NotificationsConfig.PresentationMode.FORCE_PLAIN_TOASTS
                ? NotificationsConfig.PresentationMode.ALLOW_CUSTOM_TOASTS
                : NotificationsConfig.PresentationMode.FORCE_PLAIN_TOASTS;
        // The stand-in serves the defaults it is given; a test sets them as the remote side would.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("cfg_notifications", "{\"presentationMode\": \"" + changed + "\"}"));
        config.fetch();

        long deadline = System.currentTimeMillis() + 10_000;
        while (notifications.getValue().getPresentationMode() != changed) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
