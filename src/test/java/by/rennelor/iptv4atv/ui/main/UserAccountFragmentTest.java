package by.rennelor.iptv4atv.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;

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
 * Job 29: the account screen, opened from the main menu, shows a loading row while it reads the
 * signed-in user's document (Firestore stand-in) together with the billing data. The billing
 * stand-in cannot connect, so the screen ends on the account error message.
 */
@RunWith(HostTestRunner.class)
public class UserAccountFragmentTest {

    @Test
    public void withoutBillingTheAccountScreenEndsOnItsErrorMessage() {
        AuthManager auth = Analytics.instance.component.getAuthManager();
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        settle(() -> auth.userState.hasValue() && auth.userState.getValue().isPresent());
        UserAccount.getDocument(auth.userState.getValue().get().getUid()).set(Map.of("entitlements",
                Map.of("autoUpdate", Map.of("expiryTimeMillis", System.currentTimeMillis() + 86_400_000L))));

        MainMenuFragment menu = (MainMenuFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager());
        menu.onGuidedActionClicked(menu.findActionById(MainMenuFragment.ACTION_ACCOUNT));
        activity.getSupportFragmentManager().executePendingTransactions();
        UserAccountFragment account = (UserAccountFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                activity.getSupportFragmentManager());
        assertEquals(activity.getString(R.string.iptv_settings_account_loading_action),
                account.getActions().get(0).getTitle().toString());

        settle(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof UserAccountFragment.ErrorFragment);
        Fragment error = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(R.string.err_settings_account_error, error.requireArguments().getInt("arg.message.str.id"));
    }

    private static void settle(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
