package handlers;

import app.tracing.Traces;

import by.rennelor.fcm.FcmManager;
import by.rennelor.fcm.IidAndTokenValue;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.Callable;

import perf.PerfTracer.PerfTrace;

/**
 * The FCM manager's small steps, picked by kind: 17 logs a failed token registration, 23 pairs
 * an iid with a token, 24 fetches the FCM token, 25 fetches the installation id (both block
 * until the task ends), 26 and 27 log the outcome of the iid and token fetch traces.
 */
public final class FcmHandlers implements Consumer, BiFunction, Callable, Traces.TraceResultCallback {

    public final int kind;

    public FcmHandlers(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object error) {
        FcmManager.LOG.warn("Token registration failed\n", (Throwable) error);
    }

    @Override
    public Object apply(Object iid, Object token) {
        return new IidAndTokenValue((String) iid, (String) token);
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 24:
                return Tasks.await(FirebaseMessaging.getInstance().getToken());
            case 25:
                return Tasks.await(FirebaseInstallations.getInstance().getId());
            default:
                throw new IllegalStateException("Unknown kind: " + kind);
        }
    }

    @Override
    public void onResult(PerfTrace trace, Object result, Throwable error) {
        String what = kind == 26 ? "iid" : "fcm token";
        if (error != null) {
            FcmManager.LOG.debug("{} fetch failed: {}", what, error.toString());
        } else {
            FcmManager.LOG.trace("{} fetched", what);
        }
    }
}
