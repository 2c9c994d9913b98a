package billing;

import android.content.Context;

import by.rennelor.soltedor.R;

import sb.b0_2;
import sb.i1_2;

public abstract class PurchaseRegistration {

    public abstract String getSku();

    public abstract String getOrderId();

    public abstract String getToken();

    /**
     * Key names come from string resources. Values are the sku, order id and token, in that order.
     */
    public final i1_2 toRequest(Context ctx) {
        return b0_2.m(
                ctx.getString(R.string.ff_subscription_register_sku), getSku(),
                ctx.getString(R.string.ff_subscription_register_orderId), getOrderId(),
                ctx.getString(R.string.ff_subscription_register_token), getToken()
        );
    }
}
