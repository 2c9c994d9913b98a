package app.events;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * Abstract view pairing a billing product's SkuDetails with its Purchase.
 */
public abstract class PurchaseState {

    public abstract SkuDetails getSkuDetails();

    public abstract Purchase getPurchase();

}
