/*
 * Turns Android component callbacks into Rx relays. Each trim callback is wrapped as a
 * MemoryTrimEvent on one relay, and each configuration change is forwarded on another. The
 * registrar subclass registers itself with the application during construction, so creating it is
 * enough to start receiving events.
 */
package app.memory;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import analytics.Analytics;

import com.jakewharton.rxrelay3.PublishRelay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface TrimLevelSource {

    PublishRelay<MemoryTrimEventBase> getTrimLevels();

    PublishRelay<Configuration> getConfigurationChanges();

    class RxComponentCallbacks implements ComponentCallbacks2, TrimLevelSource {

        public static final Logger LOG = LoggerFactory.getLogger("RxComponentCallbacks");

        public final PublishRelay<MemoryTrimEventBase> trimLevelSubject = PublishRelay.create();
        public final PublishRelay<Configuration> configSubject = PublishRelay.create();

        @Override
        public final void onTrimMemory(final int level) {
            try {
                // Any exception from building the event or from accept is logged and reported
                // rather than thrown back into the platform callback.
                trimLevelSubject.accept(new MemoryTrimEvent(TrimLevel.fromLevel(level)));
            } catch (Exception e) {
                LOG.error("Failed to process trim level: {}\n", level, e);
                Analytics.hub().notifyError(e);
            }
        }

        @Override
        public final void onConfigurationChanged(final Configuration newConfig) {
            // Unlike onTrimMemory, there is no try/catch here, so an exception raised during
            // accept propagates to the caller.
            configSubject.accept(newConfig);
        }

        @Override
        public final void onLowMemory() {
            // trim events are handled in onTrimMemory
        }

        @Override
        public final PublishRelay<MemoryTrimEventBase> getTrimLevels() {
            return trimLevelSubject;
        }

        @Override
        public final PublishRelay<Configuration> getConfigurationChanges() {
            return configSubject;
        }
    }

    final class ComponentCallbacksRegistrar extends RxComponentCallbacks {

        public ComponentCallbacksRegistrar(final Application application) {
            // Registration happens inside the constructor, so the instance starts receiving
            // callbacks without any separate call.
            application.registerComponentCallbacks(this);
        }
    }
}
