// Stand-in for PurchasesUpdatedResponse of the reactive Play Billing wrapper (org.buffer.android
// reactive-playbilling), which the registry does not serve: one purchases update pushed by the
// billing client.
package org.buffer.android.reactiveplaybilling.model;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public final class PurchasesUpdatedResponse {

    private final BillingResult billingResult;

    private final List<Purchase> purchases;

    public PurchasesUpdatedResponse(BillingResult billingResult, List<Purchase> purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }

    public BillingResult getBillingResult() {
        return billingResult;
    }

    /** May be null. */
    public List<Purchase> getPurchases() {
        return purchases;
    }
}
