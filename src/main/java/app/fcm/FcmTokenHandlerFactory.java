/*
 * Registers a handler under the key fcm_token_register. Its tasks react to each FCM message by
 * logging the reason carried under that key, deleting the FCM manager's token hashes, clearing the
 * manager's disposables and starting the manager again.
 */
package app.fcm;

import by.rennelor.fcm.FcmManager;

import io.reactivex.rxjava3.observers.DisposableObserver;

import org.slf4j.Logger;

import analytics.Analytics;

public final class FcmTokenHandlerFactory implements FcmHandlerRegistry.FcmHandler {

    @Override
    public String getKey() {
        return "fcm_token_register";
    }

    @Override
    public String getName() {
        return "fcm_token_register";
    }

    @Override
    public DisposableObserver<FcmPayload> createTask() {
        // A new task is made per call, so each subscription gets its own disposable observer.
        return new FcmTokenTask();
    }

    public static final class FcmTokenTask extends DisposableObserver<FcmPayload> {

        public static final org.slf4j.Logger log =
                org.slf4j.LoggerFactory.getLogger("FcmTokenFcmHandler");

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(FcmPayload msg) {

            // Catching here keeps the observer subscribed: a failure is reported to analytics
            // instead of escaping onNext.
            try {
                String reason =
                        msg.getData().get("fcm_token_register");
                log.debug("Got FCM with reason: {}", reason);

                FcmManager manager = Analytics.instance.component.getFcmManager();
                Logger managerLog = FcmManager.LOG;
                managerLog.debug("Forcing token cache discard and service restart");
                // Deleting first, then clearing and starting, gives the restart an emptied token
                // cache and emptied disposables.
                manager.tokenHashes.delete();
                managerLog.trace("Stop");
                manager.disposables.clear();
                manager.start();
            } catch (Exception ex) {
                Analytics.hub().notifyError(ex);
            }
        }

        @Override
        public void onError(Throwable error) {
            log.warn("Error while listening for FCM messages\n", error);
            Analytics.hub().notifyError(error);
        }
    }
}
