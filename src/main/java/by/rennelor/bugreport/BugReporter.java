/*
 * Registers bug reports through a lazily started RxJava Completable. registerBugReport chains the
 * username lookup with two SwitchFunction steps that receive this reporter. It then wraps the
 * chain in a performance trace that starts on subscription and is given the terminal events and
 * disposal. onRegistrationComplete turns a finished callable Task into emitter signals: completion
 * on success, and a BugReportRegistrationException on cancellation or failure.
 */
package by.rennelor.bugreport;

import analytics.AnalyticsHub;

import android.content.Context;

import app.auth.AuthManager;

import app.functions2.BugReport;
import app.functions2.SwitchFunction;

import by.rennelor.soltedor.R;

import com.google.firebase.functions.HttpsCallableResult;

import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;

import analytics.Analytics;

import app.functions.ResultMapper;

import java.util.Objects;
import java.util.concurrent.CancellationException;

import com.squareup.moshi.Moshi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perf.PerfTracer;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;




import app.tracing.TraceStarter;
import app.tracing.Traces;

public final class BugReporter {
    public static final Logger log = LoggerFactory.getLogger("BugReporter");
    /** Same logger as log. */
    public static final Logger LOG = log;

    public final Context context;
    public final AuthManager api;
    public final AnalyticsHub analytics;
    public final Moshi moshi;
    public final Single<String> usernameProvider;
    /**
     * Taken from the default FirebaseFunctions instance in the constructor rather than passed in.
     */
    public final FirebaseFunctions functions;

    public BugReporter(Context context, AuthManager api, Moshi moshi, AnalyticsHub hub, Single<String> userProvider) {
        this.context = context;
        this.api = api;
        this.analytics = hub;
        this.moshi = moshi;
        this.usernameProvider = userProvider;
        this.functions = FirebaseFunctions.getInstance();
    }

    /**
     * The username is fetched and mapped first, then SwitchFunction steps 0 and 1 apply the
     * attachments and the report, in that order. Nothing runs until subscription.
     */
    public final Completable registerBugReport(BugReport report, Single scheduler) {
        ResultMapper mapper = new ResultMapper(20);
        Single username = usernameProvider.flatMap(mapper);
        // The scheduler argument is a Single; SendBugReportWorker passes the Single returned by
        // LogCollectorFactory.create().
        Single withScheduler = username.flatMap(new SwitchFunction(0, this, scheduler));
        Completable call = withScheduler.flatMapCompletable(new SwitchFunction(1, this, report));

        // The whole registration is timed with a performance trace.
        PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_bug_report_send);
        Traces.TraceCompletableObserver obs = new Traces.TraceCompletableObserver(trace, null);

        // TraceStarter runs with the trace each time the Completable is subscribed, so only
        // building the Completable records nothing.
        Completable traced = call.doOnSubscribe(new TraceStarter(trace, 0));
        // One observer receives both terminal events and disposal, so the trace is told whether
        // the chain completes, fails or is disposed.
        return traced.doOnEvent(obs).doOnDispose(obs);
    }

    public static void onRegistrationComplete(CompletableEmitter listener, Task<HttpsCallableResult> task) {
        CompletableEmitter emitter = listener;
        // A disposed emitter has no listener left, so the task outcome is ignored.
        if (emitter.isDisposed()) {
            return;
        }
        if (task.isSuccessful()) {
            HttpsCallableResult result = task.getResult();
            // A successful task that carries no result throws here instead of completing.
            Objects.requireNonNull(result);
            log.debug("Bug report has been successfully registered. Response: {}", result.getData());
            emitter.onComplete();
        } else if (task.isCanceled()) {
            log.error("Purchase registration was cancelled");
            // Cancellation is wrapped in the same exception type as failures, so callers handle a
            // single error type.
            emitter.onError(new BugReportRegistrationException(new CancellationException()));
        } else {
            // On failure the task's exception is required to be non-null and becomes the cause.
            Exception exception = Objects.requireNonNull(task.getException());
            log.error("Failed to register bug report.\n", exception);
            emitter.onError(new BugReportRegistrationException(exception));
        }
    }
}
