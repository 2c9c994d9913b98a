/*
 * Handles FCM messages under the "send_bug_report" key. Each payload the observer receives becomes
 * a BugReport queued for SendBugReportWorker. The report combines the payload's message text with
 * the username and email saved in the bug-report preferences.
 */
package app.functions2;

import by.rennelor.bugreport.SendBugReportWorker;

import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmPayload;

import analytics.Analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Strings;

import io.reactivex.rxjava3.observers.DisposableObserver;

public final class BugReportFcmFeature implements FcmHandlerRegistry.FcmHandler {

    @Override
    public String getKey() {
        // getName returns this same string, so one value serves as both key and name.
        return "send_bug_report";
    }

    @Override
    public String getName() {
        return getKey();
    }

    @Override
    public DisposableObserver<FcmPayload> createTask() {
        // Returns a new observer on each call, so every task has its own disposal state.
        return new BugReportFcmObserver();
    }

    public static final class BugReportFcmObserver extends DisposableObserver<FcmPayload> {
        public static final Logger LOG = LoggerFactory.getLogger("SendBugReportFcmObserver");

        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(FcmPayload fcmPayload) {
            try {
                // Looks up the message in the payload data under the same key as the handler; it
                // may be absent.
                String message = fcmPayload.getData().get("send_bug_report");

                LOG.trace("Got FCM with the message: {}. Schedule work.", message);

                // Preference values are cast to String; a null or empty result is replaced by a
                // default below.
                String username = (String) Analytics.instance.component.getBugReportPrefs().usernameStore.get();
                String email = (String) Analytics.instance.component.getBugReportPrefs().emailStore.get();

                // Replace missing values with defaults.
                if (Strings.isNullOrEmpty(username)) {
                    // These defaults meet BugReport's non-null rule: username becomes auto:fcm,
                    // and email and message become empty strings.
                    username = "auto:fcm";
                }
                if (Strings.isNullOrEmpty(email)) {
                    email = "";
                }
                if (Strings.isNullOrEmpty(message)) {
                    message = "";
                }

                SendBugReportWorker.enqueue(new BugReport(username, email, message));

            } catch (Exception ex) {
                // Any failure, including a failed cast or enqueue, is reported here rather than
                // thrown out of onNext.
                Analytics.hub().notifyError(ex);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Upstream failures are logged and reported, and no report is queued.
            LOG.warn("Error while listening for FCM messages\n", e);
            Analytics.hub().notifyError(e);
        }
    }
}
