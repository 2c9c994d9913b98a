package callbacks;

import by.rennelor.fcm.FcmManager;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * The FCM manager's status callbacks, picked by kind: 10 logs the status a token registration
 * ended with.
 */
public final class StatusCallbacks implements Consumer {

    public final FcmManager manager;
    public final int kind;

    public StatusCallbacks(FcmManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        FcmManager.TokenStatus status = (FcmManager.TokenStatus) value;
        FcmManager.LOG.debug("Token status: {}", status);
    }
}
