/*
 * Opens the account screen from the main menu after writing an entitlement with a chosen expiry to
 * the signed-in user's document, then checks the row built for it. An expiry a day in the past
 * gives an info-only row whose description starts with "Ended ", with the
 * subscriptions-unavailable row second and an empty purchase history. An expiry a day ahead gives
 * a row whose first sub-action switches it off; the choice is stored in the user account prefs and
 * shown at the end of the description. openAccount waits for sign-in, writes the document, opens
 * the screen and then waits for the row.
 */
package by.rennelor.iptv4atv.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.auth.AuthManager;

import by.rennelor.iptv4atv.account.UserAccount;
import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The account screen, opened from the main menu, reads the signed-in user's document
 * (Firestore stand-in) together with the billing data (the stand-in answers unpaid) and shows a row
 * per entitlement; a valid one can be switched off.
 */
@RunWith(HostTestRunner.class)
public class UserAccountFragmentTest {

    /**
     * Set by openAccount so the tests can read strings from the same activity.
     */
    private MainMenuActivity activity;

    @Test
    public void theAccountScreenShowsTheExpiredEntitlementAndNothingBought() {
        // 86_400_000 ms is one day, so this entitlement ended a day ago.
        UserAccountFragment account = openAccount(System.currentTimeMillis() - 86_400_000L);
        GuidedAction row = account.findActionById(0x200);

        assertEquals(activity.getString(R.string.iptv_settings_entitlement_auto_update_title), row.getTitle().toString());
        assertTrue(row.getDescription().toString().startsWith("Ended "));
        assertTrue(row.infoOnly());
        assertEquals(activity.getString(R.string.iptv_settings_account_subscriptions_unavailable_title),
                account.getActions().get(1).getTitle().toString());
        assertTrue(account.billingState.purchaseHistory.isEmpty());
    }

    @Test
    public void switchingOffAValidEntitlementIsStored() {
        UserAccountFragment account = openAccount(System.currentTimeMillis() + 86_400_000L);
        // The row's first sub-action is the switch that turns the entitlement off.
        GuidedAction off = account.findActionById(0x200).getSubActions().get(0);

        // The checked state is set before the handler runs, as a user's toggle would set it.
        off.setChecked(true);
        account.onSubGuidedActionClicked(off);

        // entitlementDisabled returns a holder whose get() yields a Boolean; true means the
        // switch-off was persisted under the "autoUpdate" key.
        assertTrue((Boolean) Analytics.instance.component.getUserAccountPrefs().entitlementDisabled("autoUpdate").get());
        assertTrue(account.findActionById(0x200).getDescription().toString().endsWith(", turned off"));
    }

    private UserAccountFragment openAccount(long expiry) {
        AuthManager auth = Analytics.instance.component.getAuthManager();
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The user document is addressed by uid, so a signed-in user must be present before the
        // write.
        settle(() -> auth.userState.hasValue() && auth.userState.getValue().isPresent());
        // The document is written before the menu is clicked, so the screen's first read already
        // sees this expiry.
        UserAccount.getDocument(auth.userState.getValue().get().getUid()).set(Map.of("entitlements",
                Map.of("autoUpdate", Map.of("expiryTimeMillis", expiry))));

        MainMenuFragment menu = (MainMenuFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager());
        menu.onGuidedActionClicked(menu.findActionById(MainMenuFragment.ACTION_ACCOUNT));
        activity.getSupportFragmentManager().executePendingTransactions();
        UserAccountFragment account = (UserAccountFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager());
        // Until the document and billing data load, the first row shows the loading title; this
        // checks that intermediate state.
        assertEquals(activity.getString(R.string.iptv_settings_account_loading_action),
                account.getActions().get(0).getTitle().toString());
        // The entitlement row appears only after both loads finish.
        settle(() -> account.findActionById(0x200) != null);
        return account;
    }

    /**
     * Drains the main looper until done holds, and fails after 15 seconds.
     */
    private static void settle(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
