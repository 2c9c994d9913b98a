/*
 * Cancellation callback for a purchase registration task that logs an error and fails the given
 * Completable emitter with a PurchaseRegistrationException wrapping a new CancellationException.
 */
package by.rennelor.billing;

import com.google.android.gms.tasks.OnCanceledListener;

import java.util.concurrent.CancellationException;

import billing.BillingManager;
import billing.PurchaseRegistration;

import io.reactivex.rxjava3.core.CompletableEmitter;


public final class PurchaseCancelListener implements OnCanceledListener {
    public final CompletableEmitter callback;
    public final PurchaseRegistration purchase;

    public PurchaseCancelListener(PurchaseRegistration purchase, CompletableEmitter callback) {
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public final void onCanceled() {
        BillingManager.LOG.error("Purchase registration was cancelled");
        // The stored purchase supplies the order id shown in the exception message.
        callback.onError(new PurchaseRegistrationException(purchase, new CancellationException()));
    }
}
