/*
 * Describes a purchase to register by SKU, order id and token. toRequest builds the request map,
 * whose three keys are string resources read from the given Context.
 */
package billing;

import android.content.Context;

import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableMap;

public abstract class PurchaseRegistration {

    public abstract String getSku();

    public abstract String getOrderId();

    public abstract String getToken();

    public final ImmutableMap toRequest(Context ctx) {
        return ImmutableMap.of(
                ctx.getString(R.string.ff_subscription_register_sku), getSku(),
                ctx.getString(R.string.ff_subscription_register_orderId), getOrderId(),
                ctx.getString(R.string.ff_subscription_register_token), getToken()
        );
    }
}
