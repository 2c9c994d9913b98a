package app.tvinput;

import android.content.Context;

import app.session.SessionError;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

/**
 * Builds a ChannelTuner for the service from its context, the tune config, the shared channel
 * table, the session errors relay and the logger; each get() builds a new tuner.
 */
public final class ChannelTunerFactory implements Factory<ChannelTuner> {

    public final Provider<? extends Context> context;
    public final Provider<BehaviorRelay<TuneConfig>> tuneConfig;
    public final Provider<TuneTable> channelCache;
    public final Provider<PublishRelay<SessionError>> sessionErrors;
    public final Provider<Logger> logger;

    public ChannelTunerFactory(
            Provider<? extends Context> context,
            Provider<BehaviorRelay<TuneConfig>> tuneConfig,
            Provider<TuneTable> channelCache,
            Provider<PublishRelay<SessionError>> sessionErrors,
            Provider<Logger> logger) {
        this.context = context;
        this.tuneConfig = tuneConfig;
        this.channelCache = channelCache;
        this.sessionErrors = sessionErrors;
        this.logger = logger;
    }

    @Override
    public ChannelTuner get() {
        return new ChannelTuner(context.get(), tuneConfig.get(), channelCache.get(), sessionErrors.get(), logger.get());
    }
}
