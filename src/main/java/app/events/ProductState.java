package app.events;

import com.android.billingclient.api.SkuDetails;

/**
 * Abstract view of a billing product: whether it is available and its SkuDetails.
 */
public abstract class ProductState {

    public abstract boolean isAvailable();

    public abstract SkuDetails getSkuDetails();
}
