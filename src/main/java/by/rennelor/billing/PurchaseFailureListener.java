/*
 * Failure callback for a purchase registration task that treats a Firebase Functions
 * ALREADY_EXISTS error as success and completes the emitter. Every other exception is wrapped in a
 * PurchaseRegistrationException and sent to the emitter as an error.
 */
package by.rennelor.billing;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.functions.FirebaseFunctionsException;

import billing.BillingManager;
import billing.PurchaseRegistration;

import io.reactivex.rxjava3.core.CompletableEmitter;


public final class PurchaseFailureListener implements OnFailureListener {
    public final CompletableEmitter callback;
    public final PurchaseRegistration purchase;

    public PurchaseFailureListener(PurchaseRegistration purchase, CompletableEmitter callback) {
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public final void onFailure(Exception e) {
        // A duplicate registration is logged as a warning and the Completable completes normally.
        if (e instanceof FirebaseFunctionsException
                && ((FirebaseFunctionsException) e).getCode() == FirebaseFunctionsException.Code.ALREADY_EXISTS) {
            BillingManager.LOG.warn("Purchase has been registered already");
            callback.onComplete();
        } else {
            CompletableEmitter emitter = callback;
            // The error is only emitted while a subscriber is still attached; after disposal the
            // failure is dropped.
            if (!emitter.isDisposed()) {
                emitter.onError(new PurchaseRegistrationException(purchase, e));
            }
        }
    }
}
