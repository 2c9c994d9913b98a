package billing;

import android.text.TextUtils;

import app.analytics.Analytics;
import app.core.CallbackRouter;
import app.events.PurchaseCancelledEvent;
import app.tvinput.SwitchingCallback;
import app.tvinput.tasks.DispatchingCallback;

import bi.m_2;

import by.rennelor.soltedor.R;

import com.android.billingclient.api.Purchase;

import java.util.List;

import mh.c0_2;
import mh.u_2;

import org.buffer.android.reactiveplaybilling.model.BillingOperationException;
import org.slf4j.Logger;

import sb.h1_2;
import sb.o0_2;
import sb.z_2;

/**
 * Maps one stream value per call; the kind fixed at construction picks which of the five mappings
 * apply performs.
 */
public final class BillingFunction implements qh.j_2 {
    public final int kind;
    public final BillingManager manager;

    public BillingFunction(BillingManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object apply(Object in) {
        switch (this.kind) {
        case 0:
            return manager.createProperty(R.string.fb_property_purchased, o0_2.a(((List) in), new DispatchingCallback(3)));
        case 1:
            return manager.createProperty(R.string.fb_property_purchases_history, o0_2.a(((List) in), new DispatchingCallback(4)));
        // An empty SKU list returns an empty result without querying the billing client.
        case 2: {
            List skus = (List) in;
            Logger log = BillingManager.LOG;
            c0_2 details;
            if (skus.isEmpty()) {
                log.debug("Empty SKU list provided. Skip details query.");
                details = c0_2.j(h1_2.e);
            } else {
                log.debug("Querying subscriptions list with [{}]", TextUtils.join(";", skus));
                jl.f_2 client = manager.billingClient;
                details = new m_2<>(
                        new bi.b_2<>(new SwitchingCallback(13, client, skus, "subs")),
                        new CallbackRouter(14));
            }
            return details;
        }
        // Emits the registration itself, combined with the server registration of its purchase, so
        // downstream still has it.
        case 3: {
            PurchaseRegistration registration = (PurchaseRegistration) in;
            vh.b_2 register = manager.registerPurchase(registration);
            return new bi.d<>(c0_2.j(registration), register);
        }
        // Handles a purchase update pushed by the billing client. Code 0 (OK) emits its purchases,
        // and a null purchase list becomes an empty one.
        default: {
            kl.e_2 response = (kl.e_2) in;
            com.android.billingclient.api.c_2 result = response.a;
            int code = result.a;
            u_2 purchases;
            if (code == 0) {
                List<Purchase> list = response.b;
                z_2 immutable;
                if (list != null) {
                    immutable = z_2.B(list);
                } else {
                    immutable = h1_2.e;
                }
                purchases = u_2.x(immutable);
            } else {
                Logger log = BillingManager.LOG;
                // Code 1 is a user cancellation. It is logged and counted but emits nothing.
                if (code == 1) {
                    log.error("User cancelled purchase. Ignore.");
                    Analytics.hub().logEvent(PurchaseCancelledEvent.INSTANCE);
                    purchases = zh.z_2.a;
                } else {
                    Analytics.hub().recordException(
                            new BillingOperationException(result, "Got error pushed from billing."));
                    // a code of 6 forces a fresh purchases query
                    boolean forceFetch = code == 6;
                    log.error("Got error [{}] from billing. {}", BillingOperationException.a_2.a(code),
                            forceFetch ? "Force fetching subscriptions." : "Ignore.");
                    // Code 6 re-queries purchases. Any other code only records the exception.
                    purchases = forceFetch ? manager.queryPurchases().s() : zh.z_2.a;
                }
            }
            return purchases;
        }
        }
    }
}
