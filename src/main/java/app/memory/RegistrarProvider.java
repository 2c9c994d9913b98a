package app.memory;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the registrar that hands the application's trim levels and configuration changes to the
 * graph. The component wraps it in DoubleCheck, so the callbacks are registered once.
 */
public final class RegistrarProvider implements Factory<TrimLevelSource.ComponentCallbacksRegistrar> {

    public final Provider<Application> application;

    public RegistrarProvider(Provider<Application> application) {
        this.application = application;
    }

    @Override
    public TrimLevelSource.ComponentCallbacksRegistrar get() {
        return new TrimLevelSource.ComponentCallbacksRegistrar(application.get());
    }
}
