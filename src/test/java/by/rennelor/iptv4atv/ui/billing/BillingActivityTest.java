/*
 * Drives the billing screen under Robolectric and checks its landing step once its purchase
 * history has loaded. It expects no purchases, no offer groups and the subscribe description, a
 * manage action that names the subscriptions address, and an FAQ action that opens the web dialog
 * with the address from remote config. The main menu is built first, then the billing activity is
 * built with a sku extra, and the landing is polled until its history arrives before any assertion
 * runs.
 */
package by.rennelor.iptv4atv.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import by.rennelor.iptv4atv.ui.main.MainMenuActivity;
import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;
import by.rennelor.ui.WebDialogFragment;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * With the billing stand-in answering unpaid: opened after the main menu, the billing
 * screen shows its landing with no offer (the default config lists no subscriptions) and nothing
 * bought; the FAQ action opens the subscriptions FAQ, and the manage action names the Play Store's
 * subscriptions page.
 */
@RunWith(HostTestRunner.class)
public class BillingActivityTest {

    @Test
    public void unpaidBillingShowsItsLandingWithNothingBought() {
        // The main menu goes through its lifecycle first, so billing opens in the state the app
        // reaches after its menu; the built activity is not kept.
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class,
                new Intent().putExtra("sku", "yearly_supporter")).setup().get();
        BillingLandingFragment landing = (BillingLandingFragment) GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());

        // The purchase history arrives asynchronously, so the main looper is drained in a loop
        // until the history is set; the assertTrue fails the test after 10 seconds instead of
        // letting it hang.
        long deadline = System.currentTimeMillis() + 10_000;
        while (landing.purchaseHistory == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue(landing.purchases.isEmpty());
        assertTrue(landing.skuGroups.isEmpty());
        assertEquals(activity.getString(R.string.iptv_billing_desc_subscribe),
                landing.getGuidanceStylist().getDescriptionView().getText().toString());
        // Offer rows would carry ids from ACTION_GROUP_BASE upward, so if every id is below it, no
        // offer was added.
        for (GuidedAction action : landing.getActions()) {
            assertTrue(action.getId() < BillingLandingFragment.ACTION_GROUP_BASE);
        }
        assertTrue(landing.findActionById(BillingLandingFragment.ACTION_MANAGE_SUBSCRIPTIONS).getDescription()
                .toString().contains(BillingLandingFragment.SUBSCRIPTIONS_URL.toString()));

        // The click only posts the dialog's fragment transaction; idling the looper commits it
        // before the lookup by tag.
        landing.onGuidedActionClicked(landing.findActionById(BillingLandingFragment.ACTION_FAQ));
        ShadowLooper.idleMainLooper();
        WebDialogFragment page = (WebDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("web_page");
        assertTrue(page.getDialog().isShowing());
        assertEquals(Analytics.remoteConfig().getString("cfg_faq_subscriptions_url"),
                page.requireArguments().getString("arg.webdialog.url"));
    }
}
