/*
 * Immutable pairing of a timestamp with an ImmutableList of purchases, used as a
 * BillingManager.PurchaseUpdate value. A null list is rejected at construction. Equality compares
 * the timestamp and the list against any PurchaseUpdate through its getters.
 */
package billing;

import com.google.common.collect.ImmutableList;

import com.android.billingclient.api.Purchase;

public final class PurchasesUpdate extends BillingManager.PurchaseUpdate {

    public final long timestamp;

    public final ImmutableList<Purchase> purchases;

    public PurchasesUpdate(final long timestamp, final ImmutableList<Purchase> purchases) {
        this.timestamp = timestamp;
        if (purchases == null) {
            throw new NullPointerException("Null purchases");
        } else {
            this.purchases = purchases;
        }
    }

    @Override
    public final ImmutableList<Purchase> getPurchases() {
        return purchases;
    }

    @Override
    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof BillingManager.PurchaseUpdate)) {
            return false;
        }

        BillingManager.PurchaseUpdate that = (BillingManager.PurchaseUpdate) o;
        return this.timestamp == that.getTimestamp()
            && this.purchases.equals(that.getPurchases());
    }

    @Override
    public final int hashCode() {
        // The long timestamp is folded to an int by XORing its high and low halves, as
        // Long.hashCode does, then mixed with the list hash through 1000003.
        return (((int) ((this.timestamp >>> 32) ^ this.timestamp) ^ 1000003) * 1000003)
            ^ this.purchases.hashCode();
    }

    @Override
    public final String toString() {
        return "PurchasesUpdate{timestamp=" + this.timestamp + ", purchases=" + this.purchases + '}';
    }
}
