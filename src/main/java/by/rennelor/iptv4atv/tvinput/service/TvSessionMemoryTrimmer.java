package by.rennelor.iptv4atv.tvinput.service;

import android.content.Context;

import by.rennelor.mem.ComponentCallbacksConfig;
import by.rennelor.mem.ComponentCallbacksConfigImpl;
import by.rennelor.mem.LevelConfigImpl;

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

    public PerfTracer.PerfTrace metrics;

    public final CompositeDisposable pendingTrim = new CompositeDisposable();
    public final CompositeDisposable pendingRestart = new CompositeDisposable();
    public final Context context;
    public final SharedConfig bus;
    public final Moshi moshi;
    public final TrimLevelSource clock;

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
        // 30 s is 30000 ms for running-low; the 10 min below is 600000 ms for running-critical.
        long lowDelayMs = TimeUnit.SECONDS.toMillis(30L);
        LevelConfigImpl lowConfig = new LevelConfigImpl(lowDelayMs);
        long criticalDelayMs = TimeUnit.MINUTES.toMillis(10L);
        ImmutableMap levels = ImmutableMap.of(
                "running-low", lowConfig, "running-critical", new LevelConfigImpl(criticalDelayMs));
        ComponentCallbacksConfigImpl processing = new ComponentCallbacksConfigImpl(levels, null);
        // These must be the same strings as the level keys above; a misspelt name would not match
        // its level.
        ImmutableSet trimMemory = ImmutableSet.of("running-low", "running-critical");
        if (trimMemory == null) {
            throw new NullPointerException("Null trimMemory");
        }
        new TvSessionMemoryTrimmerConfigImpl(processing, trimMemory, noRestarts);
    }

    public TvSessionMemoryTrimmer(TrimLevelSource clock, Context context, SharedConfig bus, Moshi moshi) {
        // Keeps the application context rather than the one passed in, so the caller's own context
        // is not retained.
        this.context = context.getApplicationContext();
        this.bus = bus;
        this.moshi = moshi;
        this.clock = clock;
    }

    public abstract static class Event {
        public abstract int eventType();

        public abstract TrimLevel trimLevel();
    }
}
