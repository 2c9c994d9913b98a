/*
 * Turns a billing object into a one-line log text, with the constructor's kind fixing which
 * billing type each input is cast to.
 */
package app.tvinput.tasks;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.google.common.base.Function;

/**
 * Short log text of one billing item, picked by kind: 1 a purchase history record, 2 a purchase,
 * any other kind a product (SkuDetails).
 */
public final class DescribeFunction implements Function<Object, String> {

    public final int kind;

    public DescribeFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public String apply(Object input) {
        // An input of a different type than the kind expects fails with ClassCastException; every
        // kind other than 1 and 2 takes the SkuDetails branch.
        switch (kind) {
            case 1: {
                PurchaseHistoryRecord record = (PurchaseHistoryRecord) input;
                return record.getSkus() + " at " + record.getPurchaseTime();
            }
            case 2: {
                Purchase purchase = (Purchase) input;
                // The SKU list prints in list form, so a purchase of the single SKU a reads as its
                // order id, then [a] (state 1, acknowledged false).
                return purchase.getOrderId() + " " + purchase.getSkus() + " (state " + purchase.getPurchaseState()
                        + ", acknowledged " + purchase.isAcknowledged() + ")";
            }
            default: {
                SkuDetails details = (SkuDetails) input;
                return details.getSku() + " " + details.getPrice();
            }
        }
    }
}
