/*
 * Hosts the billing flow. It builds a single BillingLandingFragment as the root guided step in
 * android.R.id.content and passes it an optional SKU taken from the launching intent. Callers
 * either use createIntent with a SKU or reach the activity through the deep-link factory, which
 * carries none.
 */
package by.rennelor.iptv4atv.tvinput.ui.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import by.rennelor.deep.AppDeepLink;

import com.google.common.base.Strings;

public class BillingActivity extends FragmentActivity {

    /**
     * A null or empty sku adds no extra, so the activity later reads null and passes no SKU
     * argument.
     */
    public static Intent createIntent(Context context, String sku) {
        Intent intent = new Intent(context, BillingActivity.class);
        if (!TextUtils.isEmpty(sku)) {
            intent.putExtra("sku", sku);
        }
        return intent;
    }

    @AppDeepLink
    public static Intent intentForDeepLinkBilling(Context context) {
        return new Intent(context, BillingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing root fragment, so adding
        // another here would stack a second one.
        if (savedInstanceState != null) {
            // Already created. Nothing to do.
            return;
        }

        String sku = getIntent().getStringExtra("sku");
        BillingLandingFragment.LOG.debug("Creating {} with sku: {}", BillingLandingFragment.class.getSimpleName(), sku);
        Bundle args = new Bundle(2);
        // The intent extra is "sku", but the fragment argument key is "arg.sku".
        if (!Strings.isNullOrEmpty(sku)) {
            args.putString("arg.sku", sku);
        }
        BillingLandingFragment fragment = new BillingLandingFragment();
        fragment.setArguments(args);
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
    }
}
