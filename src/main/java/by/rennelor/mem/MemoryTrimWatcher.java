/*
 * Wires the memory-trim pipeline together. It observes the cfg_memory_trim_watcher shared config
 * through a Moshi adapter, passes a mapped and de-duplicated form of it into MemoryTrimEvents, and
 * subscribes consumers to the raw config, to the trim relay (twice) and to the
 * configuration-change relay. The config consumer and the trim analytics consumer share one
 * AtomicReference. Every subscription is added to disposables, so disposing it tears the whole
 * pipeline down.
 */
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

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.jakewharton.rxrelay3.PublishRelay;
import com.squareup.moshi.Moshi;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.sharedconfig.SharedConfig;



/**
 * Watches memory trims and configuration changes, logs them and reports trims to analytics.
 */
public final class MemoryTrimWatcher {

    public static final Logger LOG = LoggerFactory.getLogger("MemoryTrimWatcher");

    public final TrimLevelSource memoryTrimHandler;
    public final AnalyticsHub analyticsSink;
    public final CompositeDisposable disposables = new CompositeDisposable();

    static {
        // Default config: built here, but the instance is not kept.
        if (ComponentCallbacksConfig.DEFAULT == null) {
            throw new NullPointerException("Null processing");
        }
        ImmutableSet analytics = ImmutableSet.of();
        if (analytics == null) {
            throw new NullPointerException("Null analytics");
        }
        // The levels work out to 30000 ms for running-low, 10000 ms for running-critical, 600000
        // ms (10 minutes) for complete, and 100 ms for configuration changes, with an empty
        // analytics set.
        TimeUnit unit = TimeUnit.SECONDS;
        ThrottleProps runningLow = new ThrottleProps(unit.toMillis(30L));
        ThrottleProps runningCritical = new ThrottleProps(unit.toMillis(10L));
        ImmutableMap levels = ImmutableMap.of(
            "running-low", runningLow,
            "running-critical", runningCritical,
            "complete", new ThrottleProps(TimeUnit.MINUTES.toMillis(10L)));
        ThrottleProps configurationChanges = new ThrottleProps(100L);
        ComponentCallbacksConfigValue processing = new ComponentCallbacksConfigValue(levels, configurationChanges);
        new MemoryTrimWatcherConfigValue(processing, analytics);
    }

    public MemoryTrimWatcher(
        TrimLevelSource memoryTrimHandler,
        SharedConfig sharedConfig,
        Moshi moshi,
        AnalyticsHub analytics
    ) {

        this.memoryTrimHandler = memoryTrimHandler;
        this.analyticsSink = analytics;

        // subscribeOn runs the shared-config subscription on the computation scheduler. share()
        // gives the raw config tracker below and the mapped stream used by MemoryTrimEvents a
        // single upstream subscription.
        Observable configSource = sharedConfig
            .observeValue(moshi.adapter(MemoryTrimWatcherConfig.class), "cfg_memory_trim_watcher")
            .subscribeOn(Schedulers.computation())
            .share();

        // distinctUntilChanged drops any mapped value equal to the previous one, using the value
        // classes' equals, so repeated identical configs reach MemoryTrimEvents only once.
        Observable config = configSource.map(new RxStepMapper(23))
            .distinctUntilChanged();

        MemoryTrimEvents events = new MemoryTrimEvents(memoryTrimHandler, config, LOG);

        PublishRelay trims = events.memoryTrims;
        // hide() keeps subscribers from casting back to the relay. observeOn moves trim handling
        // onto the io scheduler, and share() lets both trim consumers below use that single
        // pipeline.
        Observable mem =
            trims.hide()
                .observeOn(Schedulers.io())
                .share();

        // Starts out null. The same reference goes to MemoryConfigConsumer and to
        // MultiActionConsumer.
        AtomicReference analyticsRef = new AtomicReference<>(null);

        // Each subscription has its own error consumer that logs under the given label; after an
        // error, only that stream ends and the others keep running.
        disposables.addAll(new Disposable[] {
            configSource.subscribe(
                new MemoryConfigConsumer(analyticsRef, 3),
                LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "config tracker", null),
                Functions.EMPTY_ACTION
            ),
            mem.subscribe(
                new DispatchingCallbacks(16),
                LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "memory trims logging", null),
                Functions.EMPTY_ACTION
            ),
            mem.subscribe(
                new MultiActionConsumer(15, this, analyticsRef),
                LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "memory trims analytics", null),
                Functions.EMPTY_ACTION
            ),
            events.configurationChanges.hide()
                .subscribe(
                    new DispatchingCallbacks(17),
                    LoggingErrorConsumerFactory.createLoggingErrorConsumer(LOG, "configuration changes", null),
                    Functions.EMPTY_ACTION
                )
        });
    }
}
