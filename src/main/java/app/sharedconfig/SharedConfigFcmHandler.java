/*
 * Registers an FCM handler whose name and key are both config_state, and whose observer reacts to
 * config state pushes. A payload with config_state set to stale stores shared_config.stale as
 * true. RemoteConfigFetcher reads that flag to force its next fetch interval to 0.
 */
package app.sharedconfig;

import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmPayload;
import analytics.Analytics;

import com.google.common.collect.ImmutableMap;

import io.reactivex.rxjava3.observers.DisposableObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SharedConfigFcmHandler implements FcmHandlerRegistry.FcmHandler {

    @Override
    public String getName() {
        return "config_state";
    }

    @Override
    public String getKey() {
        return "config_state";
    }

    @Override
    public DisposableObserver<FcmPayload> createTask() {
        return new StateSubscriber();
    }

    public static final class StateSubscriber extends DisposableObserver<FcmPayload> {

        public static final Logger log = LoggerFactory.getLogger("SharedConfigFcmHandler");

        @Override
        public void onComplete() {
            // no-op
        }

        @Override
        public void onNext(FcmPayload fcmPayload) {
            try {
                ImmutableMap<String, String> data = (ImmutableMap) fcmPayload.getData();
                // Payloads without config_state are ignored, and any state value other than stale
                // is logged and ignored.
                String state = data.get("config_state");

                if (state != null) {
                    String reason = data.get("reason");

                    log.debug("Got remote config state push: {} (reason: {})", state, reason);
                    if ("stale".equals(state)) {
                        Analytics.instance.component.getPreferencesProvider()
                                .getBoolean("shared_config.stale", Boolean.FALSE)
                                .set(Boolean.TRUE);
                    } else {
                        FirebaseSharedConfig.LOG.warn("Unknown state: {}. Ignore.", state);
                    }
                }
            } catch (Exception e) {
                // Any failure while handling a payload is reported and swallowed, including a
                // ClassCastException when the data is not an ImmutableMap, so later pushes are
                // still processed.
                Analytics.hub().notifyError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            // An upstream error ends this observer once it has been logged and reported.
            log.warn("Error while listening for FCM messages\n", e);
            Analytics.hub().notifyError(e);
        }
    }
}
