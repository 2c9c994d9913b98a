// Stand-in for ReactivePlayBilling of the reactive Play Billing wrapper (org.buffer.android
// reactive-playbilling), which the registry does not serve. Every call goes to the real Play Billing
// client (com.android.billingclient:billing). Where no Play Store is installed that client finds no
// billing service, so connect() answers ConnectionResult.Failed with BILLING_UNAVAILABLE and nothing
// is bought. Purchases arrive only through onPurchasesUpdated, which the billing client (or a test)
// calls.
package org.buffer.android.reactiveplaybilling;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;

import org.buffer.android.reactiveplaybilling.model.BillingOperationException;
import org.buffer.android.reactiveplaybilling.model.ConnectionResult;
import org.buffer.android.reactiveplaybilling.model.PurchasesUpdatedResponse;

public class ReactivePlayBilling implements PurchasesUpdatedListener {

    private final PublishSubject<PurchasesUpdatedResponse> purchaseUpdates = PublishSubject.create();

    private final BillingClient billingClient;

    public ReactivePlayBilling(Context context) {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        purchaseUpdates.onNext(new PurchasesUpdatedResponse(billingResult, purchases));
    }

    /** Every result the billing client pushes, OK or not. */
    public Observable<PurchasesUpdatedResponse> observePurchaseUpdates() {
        return purchaseUpdates;
    }

    /**
     * Starts the connection on subscription: Connected for OK, Failed with the result otherwise,
     * Disconnected when the service goes away.
     */
    public Observable<ConnectionResult> connect() {
        return Observable.create(emitter -> billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    emitter.onNext(new ConnectionResult.Connected());
                } else {
                    emitter.onNext(new ConnectionResult.Failed(billingResult));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                emitter.onNext(new ConnectionResult.Disconnected());
            }
        }));
    }

    /** The purchases of skuType the user holds; a result other than OK fails. */
    public Single<List<Purchase>> queryPurchases(String skuType) {
        return Single.create(emitter -> billingClient.queryPurchasesAsync(skuType, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                emitter.onSuccess(purchases == null ? Collections.emptyList() : purchases);
            } else {
                emitter.tryOnError(new BillingOperationException(result, "Failed to query purchases."));
            }
        }));
    }

    /** The last purchase of each SKU of skuType; a result other than OK fails. */
    public Single<List<PurchaseHistoryRecord>> queryPurchaseHistory(String skuType) {
        return Single.create(emitter -> billingClient.queryPurchaseHistoryAsync(skuType, (result, records) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                emitter.onSuccess(records == null ? Collections.emptyList() : records);
            } else {
                emitter.tryOnError(new BillingOperationException(result, "Failed to query purchase history."));
            }
        }));
    }

    /**
     * Launches the billing flow for skuDetails on subscription: completes once the flow has
     * started, fails with the billing result otherwise. The purchase itself arrives, if ever,
     * through onPurchasesUpdated.
     */
    public Completable launchBillingFlow(Activity activity, SkuDetails skuDetails) {
        return launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build());
    }

    /** As launchBillingFlow(activity, skuDetails), replacing the subscription bought with oldPurchaseToken. */
    public Completable launchBillingFlow(Activity activity, SkuDetails skuDetails, String oldPurchaseToken) {
        return launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(oldPurchaseToken)
                        .build())
                .build());
    }

    private Completable launchBillingFlow(Activity activity, BillingFlowParams params) {
        return Completable.create(emitter -> {
            BillingResult result = billingClient.launchBillingFlow(activity, params);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new BillingOperationException(result, "Failed to launch billing flow."));
            }
        });
    }
}
