/*
 * Opens the billing flow. A deep-link factory builds a plain launch intent for this activity.
 * onCreate then reads an optional sku extra, copies it into the fragment arguments as arg.sku, and
 * installs BillingLandingFragment as the root guided step in the content view.
 */
package by.rennelor.iptv4atv.ui.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;

import by.rennelor.deep.AppDeepLink;
import by.rennelor.iptv4atv.ui.BaseFragmentActivity;

import app.util.StringUtils;

/**
 * Hosts the fragment which prompts user for billing support.
 * <p>
 * May receive optional {@code sku} extra argument which is passed to the landing fragment.
 */
public class BillingActivity extends BaseFragmentActivity {

    @AppDeepLink
    public static Intent intentForDeepLinkBilling(Context context) {
        return new Intent(context, BillingActivity.class);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the activity is being recreated, and the fragment manager
        // restores the existing guided step; adding another root here would duplicate it.
        if (savedInstanceState != null) {
            return;
        }

        Intent intent = getIntent();

        final String sku = intent.getStringExtra("sku");
        BillingLandingFragment.LOG.debug("Creating {} with sku: {}", "BillingLandingFragment", sku);

        Bundle arguments = new Bundle(2);
        // A null or empty sku leaves the bundle empty, so the landing fragment sees no arg.sku
        // key.
        if (!StringUtils.isNullOrEmpty(sku)) {
            arguments.putString("arg.sku", sku);
        }

        BillingLandingFragment fragment = new BillingLandingFragment();
        fragment.setArguments(arguments);

        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
