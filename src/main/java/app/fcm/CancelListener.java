/*
 * Turns a cancelled Play services task into an RxJava Single failure: onCanceled fails the stored
 * emitter with a CancellationException. The kind only picks the trace message, which names the FCM
 * token fetch for 0 and the IID fetch otherwise.
 */
package app.fcm;

import by.rennelor.fcm.FcmManager;

import com.google.android.gms.tasks.OnCanceledListener;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.concurrent.CancellationException;


public final class CancelListener implements OnCanceledListener {
    public final int kind;
    public final SingleEmitter completer;

    /**
     * The constructor accepts only SingleEmitter, so the casts in onCanceled hold.
     */
    public CancelListener(SingleEmitter completer, int kind) {
        this.kind = kind;
        this.completer = completer;
    }

    @Override
    public void onCanceled() {
        SingleEmitter handle = completer;

        // Both branches fail the emitter the same way; only the log text differs.
        switch (kind) {
            case 0:
                FcmManager.LOG.trace("got onCancel for FCM token fetch");
                ((SingleEmitter) handle).onError(new CancellationException());
                break;

            default:
                FcmManager.LOG.trace("got onCancel for IID fetch");
                ((SingleEmitter) handle).onError(new CancellationException());
                break;
        }
    }
}
