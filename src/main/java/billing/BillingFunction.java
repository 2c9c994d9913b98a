/*
 * Maps values flowing through the billing streams, using the shared BillingManager, with the int
 * kind choosing one of five transformations. Kinds 0 and 1 turn a list into an analytics property.
 * Kind 2 turns a SKU list into a Single of subscription details. Kind 3 re-emits a
 * PurchaseRegistration only after registerPurchase completes. Any other kind turns a
 * PurchasesUpdatedResponse into an Observable of purchases. BillingManager builds its instances
 * and passes itself as the manager.
 */
package billing;

import android.text.TextUtils;

import analytics.Analytics;
import app.core.CallbackRouter;
import app.events.PurchaseCancelledEvent;
import app.tvinput.SwitchingCallback;
import app.tvinput.tasks.DispatchingCallback;
import support.billing.BillingUtils;


import by.rennelor.soltedor.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;


import org.buffer.android.reactiveplaybilling.model.BillingOperationException;
import org.buffer.android.reactiveplaybilling.model.PurchasesUpdatedResponse;
import org.slf4j.Logger;


public final class BillingFunction implements Function {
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
            // Each element is first mapped by DispatchingCallback(3), and createProperty maps the
            // result again before joining it into the property value.
            return manager.createProperty(R.string.fb_property_purchased, Lists.transform(((List) in), new DispatchingCallback(3)));
        case 1:
            return manager.createProperty(R.string.fb_property_purchases_history, Lists.transform(((List) in), new DispatchingCallback(4)));
        case 2: {
            List skus = (List) in;
            Logger log = BillingManager.LOG;
            Single details;
            // An empty SKU list short-circuits to an empty list without touching the billing
            // client, so a query never runs with no SKUs.
            if (skus.isEmpty()) {
                log.debug("Empty SKU list provided. Skip details query.");
                details = Single.just(ImmutableList.of());
            } else {
                log.debug("Querying subscriptions list with [{}]", TextUtils.join(";", skus));
                BillingClient client = manager.billingClient.getBillingClient();
                // Single.create defers the query until the returned Single is subscribed, so
                // nothing reaches the billing client before then.
                details = Single.create(new SwitchingCallback(13, client, skus, "subs"))
                        .doOnSuccess(new CallbackRouter(14));
            }
            return details;
        }
        case 3: {
            PurchaseRegistration registration = (PurchaseRegistration) in;
            Completable register = manager.registerPurchase(registration);
            // delaySubscription subscribes to the registration Completable first and emits the
            // same registration only after it completes. A registration error fails this Single
            // instead.
            return Single.just(registration).delaySubscription(register);
        }
        default: {
            PurchasesUpdatedResponse response = (PurchasesUpdatedResponse) in;
            BillingResult result = response.getBillingResult();
            int code = result.getResponseCode();
            Observable purchases;
            // In the Play Billing library, code 0 is OK. A null purchase list becomes an empty
            // ImmutableList, so downstream never receives null.
            if (code == 0) {
                List<Purchase> list = response.getPurchases();
                ImmutableList immutable;
                if (list != null) {
                    immutable = ImmutableList.copyOf(list);
                } else {
                    immutable = ImmutableList.of();
                }
                purchases = Observable.just(immutable);
            } else {
                Logger log = BillingManager.LOG;
                // Code 1 is a user cancel. It is logged and reported as a cancel event, and it
                // produces no emission rather than an error.
                if (code == 1) {
                    log.error("User cancelled purchase. Ignore.");
                    Analytics.hub().dispatch(PurchaseCancelledEvent.INSTANCE);
                    purchases = Observable.empty();
                } else {
                    Analytics.hub().notifyError(
                            new BillingOperationException(result, "Got error pushed from billing."));
                    // a code of 6 forces a fresh purchases query
                    boolean forceFetch = code == 6;
                    log.error("Got error [{}] from billing. {}", BillingUtils.describeResponseCode(code),
                            forceFetch ? "Force fetching subscriptions." : "Ignore.");
                    // For code 6, the Single from queryPurchases waits for a connection before
                    // querying. Every other error code completes without emitting.
                    purchases = forceFetch ? manager.queryPurchases().toObservable() : Observable.empty();
                }
            }
            return purchases;
        }
        }
    }
}
