/*
 * Rebuilds the memory trim pipeline each time a config arrives. Kind 0 uses the given config or
 * the default, and drops the subscriptions made for the previous config. It then feeds the
 * handler's trim levels and configuration changes into the shared events' relays. Kind 1 logs a
 * failure of the config stream.
 */
package memtrim;

import android.content.res.Configuration;

import app.memory.MemoryTrimEventBase;
import app.memory.TrimLevel;

import by.rennelor.mem.ComponentCallbacksConfig;
import by.rennelor.mem.MemoryTrimEvents;

import com.google.common.base.Optional;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Kind 0 takes an Optional of the processing config and re-subscribes the source's trim levels
 * and configuration changes, throttled as configured, into the events' two relays; kind 1 logs an
 * error of the config stream.
 */
public final class TrimEventConsumer implements Consumer {

    public final MemoryTrimEvents events;
    public final int kind;

    public TrimEventConsumer(MemoryTrimEvents events, int kind) {
        this.events = events;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 0: {
                Optional optional = (Optional) o;
                ComponentCallbacksConfig config = optional.isPresent()
                        ? (ComponentCallbacksConfig) optional.get()
                        : ComponentCallbacksConfig.DEFAULT;
                events.log.debug("Memory trim processing config: {}", config);
                // This runs before the new subscriptions are added, so a later config replaces the
                // earlier pipeline instead of adding a second one.
                events.disposables.clear();

                // Levels are keyed like "running-low"; a level without an entry is not throttled.
                Observable<MemoryTrimEventBase> trims = events.handler.getTrimLevels()
                        .groupBy(MemoryTrimEventBase::getLevel)
                        .flatMap(group -> {
                            // The lookup runs once for each level, when that level first appears.
                            // Since groupBy keeps each level apart, a burst of one level never
                            // throttles another.
                            ComponentCallbacksConfig.Props props =
                                    config.getMemoryTrimLevels().get(levelKey(group.getKey()));
                            // throttleFirst keeps the first event of each window. For example,
                            // with 1000 ms, events at 0, 400 and 1200 ms emit 0 and 1200.
                            return props == null
                                    ? group
                                    : group.throttleFirst(props.getThrottleMs(), TimeUnit.MILLISECONDS);
                        });
                events.disposables.add(trims.subscribe(events.memoryTrims,
                        error -> events.log.error("Memory trims failed", error)));

                Observable<Configuration> changes = events.handler.getConfigurationChanges();
                ComponentCallbacksConfig.Props changeProps = config.getConfigurationChanges();
                if (changeProps != null) {
                    // throttleLatest keeps the newest change of each window, so the final
                    // configuration still arrives.
                    changes = changes.throttleLatest(changeProps.getThrottleMs(), TimeUnit.MILLISECONDS);
                }
                events.disposables.add(changes.subscribe(events.configurationChanges,
                        error -> events.log.error("Configuration changes failed", error)));
                return;
            }
            default:
                events.log.error("Memory trim config failed", (Throwable) o);
        }
    }

    public static String levelKey(TrimLevel level) {
        // For a level named RUNNING_LOW this gives running-low.
        return level.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }
}
