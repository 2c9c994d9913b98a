// Stand-in for ReactivePlayBilling of the reactive Play Billing wrapper (org.buffer.android
// reactive-playbilling), which the registry does not serve. It answers as for an unpaid user:
// connect() emits ConnectionResult.Connected and stays open, and the purchase and purchase history
// queries answer an empty list. Purchases arrive only through onPurchasesUpdated, which only a test
// calls. The SKU details query, in-app messages and the billing flow go to the real Play Billing
// client (com.android.billingclient:billing), which finds no billing service here.
package org.buffer.android.reactiveplaybilling;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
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

    /** Connected on subscription; the connection stays open. */
    public Observable<ConnectionResult> connect() {
        return Observable.<ConnectionResult>just(new ConnectionResult.Connected()).concatWith(Observable.never());
    }

    /** The purchases of skuType the user holds: none. */
    public Single<List<Purchase>> queryPurchases(String skuType) {
        return Single.just(Collections.emptyList());
    }

    /** The last purchase of each SKU of skuType: none. */
    public Single<List<PurchaseHistoryRecord>> queryPurchaseHistory(String skuType) {
        return Single.just(Collections.emptyList());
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
