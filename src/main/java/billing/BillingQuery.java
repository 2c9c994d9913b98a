package billing;

import com.android.billingclient.api.BillingClient;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import org.buffer.android.reactiveplaybilling.ReactivePlayBilling;

/**
 * Queries the subscriptions on the billing client: kind 0 gives the purchase history, any other
 * kind the purchases held now.
 */
public final class BillingQuery implements SingleOnSubscribe {

    public final ReactivePlayBilling client;

    public final int kind;

    public BillingQuery(ReactivePlayBilling client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void subscribe(SingleEmitter emitter) {
        Single query = kind == 0
                ? client.queryPurchaseHistory(BillingClient.SkuType.SUBS)
                : client.queryPurchases(BillingClient.SkuType.SUBS);
        emitter.setDisposable(query.subscribe(emitter::onSuccess, error -> emitter.tryOnError((Throwable) error)));
    }
}
