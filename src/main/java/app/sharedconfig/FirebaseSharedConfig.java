package app.sharedconfig;

import by.rennelor.soltedor.R;

import app.common.CommonCallbacks;
import app.handlers.ResultHandlers;
import app.rx.Backoffs;
import app.rx.CappedBackoff;
import app.rxsteps.RxSteps;
import app.tracing.Traces;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONException;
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

    public final ni.a_2<State> state =
      ni.a_2.R(State.STATE_DEFAULTS);

    public final qf.e_2 remoteConfig;

    /**
     * A null remoteConfig throws NullPointerException. State starts at DEFAULTS and moves to
     * CACHED only when remoteConfig.d().b is nonzero.
     */
    public FirebaseSharedConfig(qf.e_2 remoteConfig) {
        this.remoteConfig = Objects.requireNonNull(remoteConfig);

        // Update internal state if there are some fetched values yet
        if (remoteConfig.d().b != 0) {
            state.c(State.STATE_CACHED);
        }
    }

    /**
     * The true pattern is tested before the false pattern, so a value matching both reads as true.
     * An active value matching neither falls through to the defaults, and a key found in neither
     * place returns false.
     */
    @Override
    public final boolean getBoolean(String key) {
        // Look up the active config first, then the defaults.
        rf.e_2 handler = remoteConfig.g;
        rf.b_2 activeCache = handler.c;
        String activeValue = rf.e_2.e(activeCache, key);
        Pattern falsePattern = rf.e_2.f;
        Pattern truePattern = rf.e_2.e;
        if (activeValue != null) {
            if (truePattern.matcher(activeValue).matches()) {
                handler.b(rf.e_2.c(activeCache), key);
                return true;
            }
            if (falsePattern.matcher(activeValue).matches()) {
                handler.b(rf.e_2.c(activeCache), key);
                return false;
            }
        }
        String defaultValue = rf.e_2.e(handler.d, key);
        if (defaultValue != null) {
            if (truePattern.matcher(defaultValue).matches()) {
                return true;
            }
            if (falsePattern.matcher(defaultValue).matches()) {
                return false;
            }
        }
        rf.e_2.f(key, "Boolean");
        return false;
    }

    /**
     * A JSONException (key missing or not a number) makes that source count as absent. Active
     * values win over defaults, and 0 is returned when neither source has the key.
     */
    @Override
    public final long getLong(String key) {
        // Look up the active config first, then the defaults.
        rf.e_2 handler = remoteConfig.g;
        rf.b_2 activeCache = handler.c;
        // A null active config skips straight to the defaults.
        rf.c_2 activeConfig = rf.e_2.c(activeCache);
        Long defaultValue = null;
        Long activeValue;
        if (activeConfig != null) {
            try {
                activeValue = activeConfig.b.getLong(key);
            } catch (JSONException e) {
                activeValue = null;
            }
        } else {
            activeValue = null;
        }
        long value;
        if (activeValue != null) {
            handler.b(rf.e_2.c(activeCache), key);
            value = activeValue;
        } else {
            rf.c_2 defaultsConfig = rf.e_2.c(handler.d);
            if (defaultsConfig != null) {
                try {
                    defaultValue = defaultsConfig.b.getLong(key);
                } catch (JSONException e) {
                    // missing or not a number: treated as absent
                }
            }
            if (defaultValue != null) {
                value = defaultValue;
            } else {
                rf.e_2.f(key, "Long");
                value = 0L;
            }
        }
        return value;
    }

    @Override
    public final ni.a_2<State> getState() {
        return state;
    }

    /**
     * Returns "" when the key is in neither the active config nor the defaults.
     */
    @Override
    public final String getString(String key) {
        // Look up the active config first, then the defaults.
        rf.e_2 handler = remoteConfig.g;
        rf.b_2 activeCache = handler.c;
        String value = rf.e_2.e(activeCache, key);
        if (value != null) {
            handler.b(rf.e_2.c(activeCache), key);
        } else {
            value = rf.e_2.e(handler.d, key);
            if (value == null) {
                rf.e_2.f(key, "String");
                value = "";
            }
        }
        return value;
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
        vh.e_2 firstStep = new vh.e_2(new RemoteConfigFetcher(this, 0));
        vh.l_2 leadingStep = RxSteps.leadingStep(LOG);
        // The trace is named by the fb_perf_shared_config string resource.
        mh.a_2 tracedStep = new vh.e_2(new RemoteConfigFetcher(this, 2))
          .b(Traces.tracedCompletable(R.string.fb_perf_shared_config, new CommonCallbacks(22)));
        // The retry wraps the leading step and the traced step together, so each retry reruns
        // both; step 0 sits outside the retry and runs once.
        vh.k_2 retriedSteps = new vh.b_2(leadingStep, tracedStep)
          .m(Backoffs.retryFunction(null, fetchBackoff, LOG, "fetch"));
        vh.b_2 allSteps = new vh.b_2(firstStep, retriedSteps);
        bi.b_2 result = new bi.b_2<>(new RemoteConfigFetcher(this, 1));
        bi.d resultAfterSteps = new bi.d<>(result, allSteps);
        new bi.h_2<>(resultAfterSteps, new ConfigCallbacks(this, 1))
          .n(mi.a_2.b)
          .l(new ResultHandlers(this, 9), new CommonCallbacks(16));
    }
}
