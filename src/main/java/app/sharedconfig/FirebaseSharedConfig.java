package app.sharedconfig;

import by.rennelor.soltedor.R;

import app.core.CallbackRouter;
import app.handlers.ResultHandlers;
import app.rx.Backoffs;
import app.rx.CappedBackoff;
import app.rxsteps.RxSteps;
import app.tracing.Traces;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Firebase Remote Config wrapper.
 * <p>
 * Expects full initialization.
 */
public final class FirebaseSharedConfig extends SharedConfig {

    public static final Logger LOG = LoggerFactory.getLogger("SharedConfigFirebase");

    public static final CappedBackoff fetchBackoff;

    static {
        // Fifteen minutes is 900,000 ms, checked by Backoffs before the backoff is built from it.
        long maxDelayMillis = TimeUnit.MINUTES.toMillis(15);
        Backoffs.validateDelay(maxDelayMillis);
        // The backoff starts at 30 s and grows by a factor of 4.0 up to the 15-minute cap, giving
        // 30 s, 2 min, 8 min, then 15 min.
        fetchBackoff = new CappedBackoff(
          TimeUnit.SECONDS.toMillis(30), 4.0, maxDelayMillis);
    }

    /**
     * 12 hours is 43,200 seconds.
     */
    public static final long fetchIntervalSeconds = TimeUnit.HOURS.toSeconds(12);
    /**
     * fetch() flips this from false to true; a call that finds it already true returns without
     * starting another fetch.
     */
    public final AtomicBoolean fetchInProgress = new AtomicBoolean(false);

    public final BehaviorSubject<State> state =
      BehaviorSubject.createDefault(State.STATE_DEFAULTS);

    public final FirebaseRemoteConfig remoteConfig;

    /**
     * A null remoteConfig throws NullPointerException. State starts at DEFAULTS and moves to
     * CACHED only when the last fetch status is not LAST_FETCH_STATUS_NO_FETCH_YET (0).
     */
    public FirebaseSharedConfig(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = Objects.requireNonNull(remoteConfig);

        // Update internal state if there are some fetched values yet
        if (remoteConfig.getInfo().getLastFetchStatus() != 0) {
            state.onNext(State.STATE_CACHED);
        }
    }

    /**
     * The true pattern is tested before the false pattern, so a value matching both reads as true.
     * An active value matching neither falls through to the defaults, and a key found in neither
     * place returns false.
     */
    @Override
    public final boolean getBoolean(String key) {
        // Looks up the active config first, then the defaults.
        return remoteConfig.getBoolean(key);
    }

    /**
     * A JSONException (key missing or not a number) makes that source count as absent. Active
     * values win over defaults, and 0 is returned when neither source has the key.
     */
    @Override
    public final long getLong(String key) {
        // Looks up the active config first, then the defaults.
        return remoteConfig.getLong(key);
    }

    @Override
    public final BehaviorSubject<State> getState() {
        return state;
    }

    /**
     * Returns "" when the key is in neither the active config nor the defaults.
     */
    @Override
    public final String getString(String key) {
        // Looks up the active config first, then the defaults.
        return remoteConfig.getString(key);
    }

    @Override
    public final void fetch() {
        // Concurrent callers are dropped, not queued, so only one fetch pipeline runs at a time.
        if (!fetchInProgress.compareAndSet(false, true)) {
            LOG.debug("Waiting for another fetch to complete. Ignore.");
            return;
        }

        // Steps 0 and 2 (the latter traced and retried with backoff) complete
        // before step 1 produces the result.
        Completable firstStep = Completable.create(new RemoteConfigFetcher(this, 0));
        Completable leadingStep = RxSteps.leadingStep(LOG);
        // The trace is named by the fb_perf_shared_config string resource.
        Completable tracedStep = Completable.create(new RemoteConfigFetcher(this, 2))
          .compose(Traces.tracedCompletable(R.string.fb_perf_shared_config, new CallbackRouter(22)));
        // The retry wraps the leading step and the traced step together, so each retry reruns
        // both; step 0 sits outside the retry and runs once.
        Completable retriedSteps = leadingStep.andThen(tracedStep)
          .retryWhen(Backoffs.retryFunction(null, fetchBackoff, LOG, "fetch"));
        Completable allSteps = firstStep.andThen(retriedSteps);
        Single result = Single.create(new RemoteConfigFetcher(this, 1));
        Single resultAfterSteps = result.delaySubscription(allSteps);
        resultAfterSteps.doFinally(new CallbackRunnable(this, 1))
          .subscribeOn(Schedulers.computation())
          .subscribe(new ResultHandlers(this, 9), new CallbackRouter(16));
    }
}
