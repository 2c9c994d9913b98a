package by.rennelor.iptv4atv.ui.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.ErrorSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 30 with the billing stand-in answering unpaid: the billing screen offers no subscription,
 * shows that there is no billing data, nothing counts as bought, and OK closes the screen.
 */
@RunWith(HostTestRunner.class)
public class BillingActivityTest {

    @Test
    public void unpaidBillingOffersNothingAndNothingCountsAsBought() {
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class,
                new Intent().putExtra("sku", "monthly")).setup().get();
        BillingLandingFragment landing = (BillingLandingFragment) GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        assertEquals("monthly", landing.autoSelectSku);

        long deadline = System.currentTimeMillis() + 10_000;
        while (!(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ErrorSupportFragment)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        ErrorSupportFragment error = (ErrorSupportFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(activity.getString(R.string.err_billing_no_data), error.getMessage().toString());
        assertTrue(landing.purchases.isEmpty());
        assertTrue(landing.skuDetails.isEmpty());
        for (GuidedAction action : landing.getActions()) {
            assertTrue(action.getId() < BillingLandingFragment.ACTION_GROUP_BASE);
        }
        assertTrue(Analytics.billing().purchasesSubject.getValue() == null
                || Analytics.billing().purchasesSubject.getValue().isEmpty());

        error.getButtonClickListener().onClick(null);
        assertTrue(activity.isFinishing());
    }
}
