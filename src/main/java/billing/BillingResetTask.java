/*
 * Action that resets cached billing state: kind 0 clears the connection state while holding the
 * manager's lock, and any other kind drops the cached SKU details.
 */
package billing;

import io.reactivex.rxjava3.functions.Action;

public final class BillingResetTask implements Action {

    public final int kind;

    public final BillingManager billing;

    public BillingResetTask(final BillingManager billing, final int kind) {
        this.kind = kind;
        this.billing = billing;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BillingManager manager = this.billing;
                // Holding the manager's monitor keeps this reset from interleaving with other code
                // synchronized on the same instance.
                synchronized (manager) {
                    BillingManager.LOGGER.trace("Billing connection terminated");
                    manager.connectionState = null;
                    return;
                }
            default:
                BillingManager billingManager = this.billing;
                BillingManager.LOGGER.debug("SKU details are expired.");
                billingManager.skuDetailsCache = null;
        }
    }
}
