/*
 * Bridges a Play services task success callback to an RxJava Completable: the task's result value
 * is ignored, the purchase's order id is logged, and the emitter completes.
 */
package by.rennelor.billing;

import com.google.android.gms.tasks.OnSuccessListener;

import billing.BillingManager;
import billing.PurchaseRegistration;

import io.reactivex.rxjava3.core.CompletableEmitter;

/**
 * Completes the registration's Completable once the server call for that purchase succeeds.
 */
public final class PurchaseSuccessListener implements OnSuccessListener {

    public final CompletableEmitter callback;
    public final PurchaseRegistration purchase;

    public PurchaseSuccessListener(PurchaseRegistration purchase, CompletableEmitter callback) {
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public final void onSuccess(Object result) {
        BillingManager.LOG.debug("Purchase has been registered: {}", purchase.getOrderId());
        // Only completion is signalled from here; this class passes no error to the emitter.
        callback.onComplete();
    }
}
