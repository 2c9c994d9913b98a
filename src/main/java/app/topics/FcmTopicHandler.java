/*
 * Registers an FCM handler under the key "topics" and, for each payload, subscribes the app to
 * every comma-separated topic named in that data entry. getKey and getName both give "topics".
 * createTask returns a new observer on each call, so each task keeps its own disposable state.
 */
package app.topics;

import analytics.Analytics;

import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmPayload;

import com.google.common.base.Splitter;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.rxjava3.observers.DisposableObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FCM handler for the "topics" key: the value lists topic names, separated by commas, and the
 * app subscribes to each of them.
 */
public final class FcmTopicHandler implements FcmHandlerRegistry.FcmHandler {

    @Override
    public String getKey() {
        return "topics";
    }

    @Override
    public String getName() {
        return getKey();
    }

    @Override
    public DisposableObserver<FcmPayload> createTask() {
        return new TopicsObserver();
    }

    public static final class TopicsObserver extends DisposableObserver<FcmPayload> {

        public static final Logger LOG = LoggerFactory.getLogger("FcmTopicHandler");

        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(FcmPayload payload) {
            try {
                String topics = payload.getData().get("topics");
                LOG.debug("Got FCM with topics: {}", topics);
                // Splitting trims each name and drops blanks, so " news, ,sports" gives news and
                // sports. A payload without the key yields null, which Splitter rejects with an
                // exception that the catch below reports.
                for (String topic : Splitter.on(',').trimResults().omitEmptyStrings().split(topics)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                }
            } catch (Exception ex) {
                // Failures are reported here instead of being thrown out of onNext.
                Analytics.hub().notifyError(ex);
            }
        }

        @Override
        public void onError(Throwable e) {
            LOG.warn("Error while listening for FCM messages\n", e);
            Analytics.hub().notifyError(e);
        }
    }
}
