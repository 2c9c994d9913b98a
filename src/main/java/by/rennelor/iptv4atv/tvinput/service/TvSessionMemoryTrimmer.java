/*
 * Holds what memory trimming for TV sessions works with: the application context, a SharedConfig,
 * a Moshi instance and a TrimLevelSource. It also keeps two CompositeDisposables for
 * subscriptions. Event defines the abstract shape of a trim event, which EventImpl implements.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.content.Context;

import by.rennelor.mem.ComponentCallbacksConfig;
import by.rennelor.mem.ComponentCallbacksConfigValue;
import by.rennelor.mem.ThrottleProps;

import app.memory.TrimLevel;
import app.memory.TrimLevelSource;

import perf.PerfTracer;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.Moshi;
import io.reactivex.rxjava3.disposables.CompositeDisposable;


import app.sharedconfig.SharedConfig;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TvSessionMemoryTrimmer {

    public static final Logger LOG = LoggerFactory.getLogger("TvSessionMemoryTrimmer");

    /**
     * Not set by the constructor, so it stays null until something assigns it.
     */
    public PerfTracer.PerfTrace metrics;

    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * A container separate from subscriptions; clearing one leaves the other's subscriptions in
     * place.
     */
    public final CompositeDisposable trimSubscriptions = new CompositeDisposable();
    public final Context context;
    public final SharedConfig remoteConfig;
    public final Moshi moshi;
    public final TrimLevelSource trimLevelSource;

    // Builds the default config; the result is not kept.
    static {
        if (ComponentCallbacksConfig.DEFAULT == null) {
            throw new NullPointerException("Null processing");
        }
        if (ImmutableSet.of() == null) {
            throw new NullPointerException("Null trimMemory");
        }
        ImmutableMap noRestarts = ImmutableMap.of();
        if (noRestarts == null) {
            throw new NullPointerException("Null restartPlayback");
        }
        // 30 seconds = 30000 ms throttle delay for running-low.
        long lowDelayMs = TimeUnit.SECONDS.toMillis(30L);
        ThrottleProps lowConfig = new ThrottleProps(lowDelayMs);
        // 10 minutes = 600000 ms throttle delay for running-critical, twenty times the low delay.
        long criticalDelayMs = TimeUnit.MINUTES.toMillis(10L);
        ImmutableMap levels = ImmutableMap.of(
                "running-low", lowConfig, "running-critical", new ThrottleProps(criticalDelayMs));
        ComponentCallbacksConfigValue processing = new ComponentCallbacksConfigValue(levels, null);
        // The same two names that key the throttle map are listed for trimming.
        ImmutableSet trimMemory = ImmutableSet.of("running-low", "running-critical");
        if (trimMemory == null) {
            throw new NullPointerException("Null trimMemory");
        }
        // noRestarts is empty, so this default configuration has no RestartCondition entries.
        new TvSessionMemoryTrimmerConfigImpl(processing, trimMemory, noRestarts);
    }

    /**
     * clock becomes trimLevelSource and bus becomes remoteConfig.
     */
    public TvSessionMemoryTrimmer(TrimLevelSource clock, Context context, SharedConfig bus, Moshi moshi) {
        // Keeps the application context, so passing an Activity does not tie that Activity's
        // lifetime to this object.
        this.context = context.getApplicationContext();
        this.remoteConfig = bus;
        this.moshi = moshi;
        this.trimLevelSource = clock;
    }

    /**
     * Contract implemented by EventImpl; equality there is based on these two accessors.
     */
    public abstract static class Event {
        public abstract int eventType();

        public abstract TrimLevel trimLevel();
    }
}
