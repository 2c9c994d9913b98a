package by.rennelor.mem;

import app.analytics3.MultiActionConsumer;

import analytics.AnalyticsHub;

import app.tvinput.MemoryConfigConsumer;

import app.appcheck.DispatchingCallbacks;

import app.rx.LoggingErrorConsumerFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.epg.pipeline.RxStepMapper;

import app.memory.MemoryTrimWatcherConfigValue;
import app.memory.TrimLevelSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.b0_2;
import sb.i1_2;
import sb.k1_2;

import app.sharedconfig.SharedConfig;

import sg.u_2;

import zh.n0_2;
import zh.s_2;
import zh.w0_2;

/**
 * Watches memory trims and configuration changes, logs them and reports trims to analytics.
 */
public final class MemoryTrimWatcher {

    public static final Logger LOG = LoggerFactory.getLogger("MemoryTrimWatcher");

    public final TrimLevelSource memoryTrimHandler;
    public final AnalyticsHub analyticsSink;
    /**
     * Holds every subscription made in the constructor.
     */
    public final oh.b_2 disposables = new oh.b_2(0);

    static {
        // Default config: built here, but the instance is not kept.
        if (ComponentCallbacksConfig.DEFAULT == null) {
            throw new NullPointerException("Null processing");
        }
        k1_2 analytics = k1_2.r;
        if (analytics == null) {
            throw new NullPointerException("Null analytics");
        }
        // Default throttles: running-low 30 s (30000 ms), running-critical 10 s (10000 ms),
        // complete 10 min (600000 ms), and configuration changes 100 ms.
        TimeUnit unit = TimeUnit.SECONDS;
        ThrottleProps runningLow = new ThrottleProps(unit.toMillis(30L));
        ThrottleProps runningCritical = new ThrottleProps(unit.toMillis(10L));
        i1_2 levels = b0_2.m(
            "running-low", runningLow,
            "running-critical", runningCritical,
            "complete", new ThrottleProps(TimeUnit.MINUTES.toMillis(10L)));
        ThrottleProps configurationChanges = new ThrottleProps(100L);
        ComponentCallbacksConfigValue processing = new ComponentCallbacksConfigValue(levels, configurationChanges);
        new MemoryTrimWatcherConfigValue(processing, analytics);
    }

    /**
     * All subscriptions start here in the constructor and are collected in disposables.
     */
    public MemoryTrimWatcher(
        TrimLevelSource memoryTrimHandler,
        SharedConfig sharedConfig,
        u_2 moshi,
        AnalyticsHub analytics
    ) {

        this.memoryTrimHandler = memoryTrimHandler;
        this.analyticsSink = analytics;

        // Config is observed under cfg_memory_trim_watcher and parsed with the
        // MemoryTrimWatcherConfig adapter. The same configSource feeds both MemoryConfigConsumer
        // and MemoryTrimEvents.
        mh.u_2 configSource = sharedConfig
            .observeValue(moshi.a(MemoryTrimWatcherConfig.class), "cfg_memory_trim_watcher")
            .I(mi.a_2.b)
            .E();

        s_2 config = new w0_2<>(configSource, new RxStepMapper(23))
            .n();

        // events exposes the two streams subscribed below: memoryTrims and configurationChanges.
        MemoryTrimEvents events = new MemoryTrimEvents(memoryTrimHandler, config, LOG);

        gg.c_2 trims = events.memoryTrims;
        mh.u_2 mem =
            new n0_2<>(trims)
                .z(mi.a_2.c)
                .E();

        // Starts null and is shared by MemoryConfigConsumer and MultiActionConsumer below.
        AtomicReference analyticsRef = new AtomicReference<>(null);

        // mem has two subscribers, one for logging and one for analytics. Each error is logged
        // under its own label, e.g. "memory trims analytics".
        disposables.d(new oh.c_2[] {
            configSource.F(
                new MemoryConfigConsumer(analyticsRef, 3),
                LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "config tracker", null),
                sh.a_2.c
            ),
            mem.F(
                new DispatchingCallbacks(16),
                LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "memory trims logging", null),
                sh.a_2.c
            ),
            mem.F(
                new MultiActionConsumer(15, this, analyticsRef),
                LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "memory trims analytics", null),
                sh.a_2.c
            ),
            new n0_2<>(events.configurationChanges)
                .F(
                    new DispatchingCallbacks(17),
                    LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "configuration changes", null),
                    sh.a_2.c
                )
        });
    }
}
