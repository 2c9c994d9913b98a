/*
 * Immutable value that pairs SkuDetails with a boolean flag, read back through the ProductState
 * accessors getSkuDetails and isAvailable. isAvailable returns the isUpdate flag.
 */
package app.events;

import com.android.billingclient.api.SkuDetails;

public final class PurchaseStarted extends ProductState {
    public SkuDetails getSkuDetails() { return sku; }
    public boolean isAvailable() { return isUpdate; }

    /** The {@link SkuDetails} of an item involved in this purchase. */
    private final SkuDetails sku;

    /** True if this purchase is an item update. */
    private final boolean isUpdate;

    /**
     * Nothing is null-checked here, but equals and hashCode call sku directly, so callers must
     * pass a non-null sku.
     */
    public PurchaseStarted(SkuDetails sku, boolean isUpdate) {
        this.sku = sku;
        this.isUpdate = isUpdate;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ProductState with an equal SkuDetails and the same flag counts as equal, whatever
        // its concrete class.
        if (o instanceof ProductState) {
            ProductState other = (ProductState) o;
            return sku.equals(other.getSkuDetails())
                    && isUpdate == other.isAvailable();
        }
        return false;
    }

    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= sku.hashCode();
        h *= 1000003;
        // The boolean folds in as 1231 for true and 1237 for false, the same values
        // Boolean.hashCode uses.
        h ^= isUpdate ? 1231 : 1237;
        return h;
    }

    public String toString() {
        return "PurchaseStarted{"
                + "sku=" + sku + ", "
                + "isUpdate=" + isUpdate
                + "}";
    }
}
