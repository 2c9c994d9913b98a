/*
 * Handles both outcomes of loading Firebase Remote Config for a SharedConfigManager: kind 0 takes
 * the built FirebaseSharedConfig and makes it the active delegate, while any other kind logs the
 * failure and leaves the local defaults in place.
 */
package app.sharedconfig;

import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;

public final class InitCallback implements Consumer {

    public final int kind;
    public final SharedConfigManager owner;

    public InitCallback(SharedConfigManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            case 0: {
                SharedConfigManager sharedConfigManager = owner;
                FirebaseSharedConfig firebase = (FirebaseSharedConfig) obj;
                // Locking the manager matches its synchronized fetch, so a request either sets
                // pendingUpdate before this switch and is replayed here, or arrives after it and
                // goes straight to Firebase.
                synchronized (sharedConfigManager) {
                    sharedConfigManager.current = firebase;
                    sharedConfigManager.bindDelegate(sharedConfigManager.current);
                    Logger log = SharedConfigManager.LOG;
                    log.debug("Switched SharedConfig to Firebase Remote Config");
                    if (sharedConfigManager.pendingUpdate) {
                        log.debug("Performing postponed update request");
                        sharedConfigManager.current.fetch();
                        sharedConfigManager.pendingUpdate = false;
                    }
                }
                return;
            }
            default: {
                Throwable error = (Throwable) obj;
                SharedConfigManager sharedConfigManager2 = owner;
                SharedConfigManager.LOG.error("Error while initializing Firebase Remote Config. Stay with defaults.\n", error);
                // Marks the manager UPDATED even though values still come from the local defaults.
                sharedConfigManager2.state.onNext(SharedConfig2.State.STATE_UPDATED);
                return;
            }
        }
    }
}
