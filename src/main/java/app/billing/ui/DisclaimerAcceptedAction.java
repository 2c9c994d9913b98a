/*
 * Continues a purchase once the support disclaimer is accepted: run logs a disclaimer-accepted
 * event, stores the given time in the fragment's lastDisclaimerTime and then starts the purchase
 * flow for the stored SKU. FragmentCloseClickListener runs it through the fragment's
 * pendingDisclaimer.
 */
package app.billing.ui;

import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.soltedor.R;

import app.events.CustomEvent;

import app.task.TaskRunnable;

public final class DisclaimerAcceptedAction implements TaskRunnable {

    public final BillingLandingFragment fragment;
    public final long purchaseTime;
    public final String sku;

    public DisclaimerAcceptedAction(BillingLandingFragment fragment, long purchaseTime, String sku) {
        this.fragment = fragment;
        this.purchaseTime = purchaseTime;
        this.sku = sku;
    }

    @Override
    public void run() {
        String message = fragment.getString(R.string.fb_billing_disclaimer_accepted);
        fragment.logEvent(new CustomEvent(null, message));

        fragment.lastDisclaimerTime.set(purchaseTime);
        fragment.startPurchase(sku);
    }

}
