/*
 * Turns billing events into analytics log calls. The id fixed at construction picks one of three
 * branches in accept, and each branch builds a Bundle and passes it to logger.analytics.logEvent
 * under an event name held by the BillingPurchaseReporter. Branch 0 expects a ProductState, branch
 * 1 expects a PurchaseState, and any other id expects a ready Bundle. An object of the wrong type
 * for the id fails with a ClassCastException at the cast.
 */
package app.analytics3;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.events.ProductState;
import app.events.PurchaseState;

import io.reactivex.rxjava3.functions.Consumer;

public final class BillingEventConsumer implements Consumer<Object> {
    /**
     * Selects the branch in accept and never changes, so one instance handles only one kind of
     * billing event.
     */
    public final int id;
    public final BillingPurchaseReporter logger;

    public BillingEventConsumer(BillingPurchaseReporter parent, int id) {
        this.id = id;
        logger = parent;
    }

    @Override
    public final void accept(Object object) {
        int id = this.id;
        BillingPurchaseReporter logger = this.logger;
        switch (id) {
            case 0:
                {
                    ProductState state = (ProductState) object;
                    Bundle bundle = logger.buildPurchaseBundle(state.getSkuDetails());
                    if (state.isAvailable()) {
                        // The update flag is written only when the product is available; otherwise
                        // the key is left out of the bundle rather than set to 0.
                        bundle.putLong(logger.isUpdateParam, 1L);
                    }
                    logger.analytics.logEvent(logger.purchaseStartedEvent, bundle);
                    return;
                }
            case 1:
                {
                    PurchaseState state = (PurchaseState) object;
                    SkuDetails details = state.getSkuDetails();
                    Purchase purchase = state.getPurchase();
                    Bundle bundle = logger.buildPurchaseBundle(details);
                    long autoRenewing = purchase.isAutoRenewing() ? 1L : 0L;
                    bundle.putLong(logger.autoRenewingParam, autoRenewing);
                    long purchaseTime = purchase.getPurchaseTime();
                    bundle.putLong(logger.purchaseTimeParam, purchaseTime);
                    bundle.putString(logger.orderIdParam, purchase.getOrderId());
                    // Converts micros to whole units: 4990000 micros gives 4.99.
                    bundle.putDouble("price", details.getPriceAmountMicros() / 1E06);
                    bundle.putString("currency", details.getPriceCurrencyCode());
                    bundle.putLong("quantity", 1L);
                    logger.analytics.logEvent(logger.purchasedEvent, bundle);
                    return;
                }
            default:
                {
                    Bundle bundle = (Bundle) object;
                    logger.analytics.logEvent(logger.purchaseCancelledEvent, bundle);
                    return;
                }
        }
    }
}
