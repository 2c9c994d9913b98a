/*
 * Checks that the entitlement, notification-level and auto-recording preferences written through
 * one holder are read back by a new holder built on the same context. It also checks what each
 * reads before anything is written, and how auto-recording values are named. Storage is reached
 * through Robolectric's application context.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.debugview.NotifyLevel;
import app.debugview.ReportLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's choices on the catch-up, UI and account screens are kept and read
 * back by the next instance, and each starts from its documented default.
 */
@RunWith(HostTestRunner.class)
public class SettingsPrefsTest {

    private Context context;

    @Before
    public void setUp() {
        // Every holder in a test is built on this same context, so a second holder sees what the
        // first wrote.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void switchingAnEntitlementOffIsKeptForThatEntitlementOnly() {
        UserAccountPrefs prefs = new UserAccountPrefs(context);
        // An entitlement never switched reads as FALSE.
        assertEquals(Boolean.FALSE, prefs.entitlementDisabled("autoUpdate").get());

        prefs.entitlementDisabled("autoUpdate").set(true);

        // Reading through a new instance shows the value was stored, not just kept in the first
        // holder's fields.
        UserAccountPrefs reread = new UserAccountPrefs(context);
        assertEquals(Boolean.TRUE, reread.entitlementDisabled("autoUpdate").get());
        // Each entitlement name is stored apart, so other keeps its default.
        assertEquals(Boolean.FALSE, reread.entitlementDisabled("other").get());
    }

    @Test
    public void notificationLevelsDefaultToImportantAndKeepTheChoice() {
        UiPrefs prefs = new UiPrefs(context);
        assertEquals(NotifyLevel.IMPORTANT, prefs.volumeNotifications.get());
        assertEquals(ReportLevel.IMPORTANT, prefs.errorNotifications.get());

        // The two settings use different enum types, NotifyLevel and ReportLevel, though both
        // start at IMPORTANT.
        prefs.volumeNotifications.set(NotifyLevel.HIDE);
        prefs.errorNotifications.set(ReportLevel.ERRORS);

        UiPrefs reread = new UiPrefs(context);
        assertEquals(NotifyLevel.HIDE, reread.volumeNotifications.get());
        assertEquals(ReportLevel.ERRORS, reread.errorNotifications.get());
    }

    @Test
    public void autoRecordingStartsUnknownAndKeepsTheChoice() {
        AutoRecordingPrefs prefs = new AutoRecordingPrefs(context);
        assertFalse(prefs.autoRecording.isSet());
        // get() is cast to Integer for the conversion; the unset value converts to unknown.
        assertEquals("unknown", AutoRecordingPrefs.toAutoRecordingString((Integer) prefs.autoRecording.get()));

        prefs.autoRecording.set(3);

        AutoRecordingPrefs reread = new AutoRecordingPrefs(context);
        assertTrue(reread.autoRecording.isSet());
        // A stored 3 converts to last:3.
        assertEquals("last:3", AutoRecordingPrefs.toAutoRecordingString((Integer) reread.autoRecording.get()));
    }

    @Test
    public void autoRecordingValuesHaveStableNames() {
        // -1 converts to none and 0 to current, while -3 has no name and is refused with
        // IllegalArgumentException.
        assertEquals("none", AutoRecordingPrefs.toAutoRecordingString(-1));
        assertEquals("current", AutoRecordingPrefs.toAutoRecordingString(0));
        try {
            AutoRecordingPrefs.toAutoRecordingString(-3);
            throw new AssertionError("accepted -3");
        } catch (IllegalArgumentException expected) {
        }
    }
}
