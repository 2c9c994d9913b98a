/*
 * Immutable value that pairs the SkuDetails of a bought item with its billing Purchase, read back
 * through getSkuDetails and getPurchase.
 */
package app.events;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public final class Purchased extends PurchaseState {
    /** The {@link SkuDetails} of an item involved in this purchase. */
    private final SkuDetails sku;

    /** The purchase object. */
    private final Purchase purchase;

    /**
     * Neither argument is null-checked, yet equals and hashCode dereference both, so callers must
     * pass non-null values.
     */
    public Purchased(SkuDetails sku, Purchase purchase) {
        this.sku = sku;
        this.purchase = purchase;
    }

    public SkuDetails getSkuDetails() { return sku; }

    public Purchase getPurchase() { return purchase; }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality holds against any PurchaseState whose SkuDetails and Purchase are both equal,
        // not only against another Purchased.
        if (o instanceof PurchaseState) {
            PurchaseState other = (PurchaseState) o;
            return sku.equals(other.getSkuDetails())
                    && purchase.equals(other.getPurchase());
        }
        return false;
    }

    public int hashCode() {
        // Starts at 1, then multiplies by 1000003 and XORs in each field, sku first and purchase
        // second.
        int h = 1;
        h *= 1000003;
        h ^= sku.hashCode();
        h *= 1000003;
        h ^= purchase.hashCode();
        return h;
    }

    public String toString() {
        return "Purchased{"
                + "sku=" + sku + ", "
                + "purchase=" + purchase
                + "}";
    }
}
