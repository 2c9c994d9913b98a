package app.fcm;

import by.rennelor.fcm.FcmManager;

import com.google.android.gms.tasks.OnCanceledListener;

import emitters.CreateSingle;

import java.util.concurrent.CancellationException;

import streams.ResultEmitter;

public final class CancelListener implements OnCanceledListener {
    public final int kind;
    public final ResultEmitter completer;

    /**
     * The constructor accepts only CreateSingle.Emitter, so the casts in onCanceled hold.
     */
    public CancelListener(CreateSingle.Emitter completer, int kind) {
        this.kind = kind;
        this.completer = completer;
    }

    @Override
    public void onCanceled() {
        ResultEmitter handle = completer;

        // Both branches fail the pending single with CancellationException; kind only selects
        // which fetch the log message names.
        switch (kind) {
            case 0:
                FcmManager.LOG.trace("got onCancel for FCM token fetch");
                ((CreateSingle.Emitter) handle).fail(new CancellationException());
                break;

            default:
                FcmManager.LOG.trace("got onCancel for IID fetch");
                ((CreateSingle.Emitter) handle).fail(new CancellationException());
                break;
        }
    }
}
