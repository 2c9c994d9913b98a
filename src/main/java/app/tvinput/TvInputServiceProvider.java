/*
 * Factory that creates a new TvSession on every get(), pulling each dependency from its provider
 * at that moment. The constructor keeps the providers it is given, except for session state, which
 * is set to GuideStoreFactory.Holder.INSTANCE. The parameter named provider feeds the SessionError
 * relay. get passes twelve values in a fixed positional order, so adding a dependency means a new
 * field here and a new argument in that call.
 */
package app.tvinput;

import app.debugview.NotificationsController;
import app.component.TvInputComponent;
import app.session.SessionError;
import app.tvcontent.BrowsableChannel;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class TvInputServiceProvider implements Factory {

    public final Provider<IptvTvInputService> serviceProvider;

    public final Provider<ChannelTuner> tunerProvider;
    public final Provider<BehaviorRelay<TimeShiftConfig>> timeShiftConfigProvider;
    public final Provider<BehaviorRelay<EpgInfoPublisherConfig>> epgInfoConfigProvider;
    public final Provider<BehaviorRelay<PreviewsConfig>> previewsConfigProvider;
    /**
     * As declared, channelInfoProvider yields a TvSessionMemoryTrimmer and guideStoreProvider
     * yields a NotificationsController.
     */
    public final Provider<TvSessionMemoryTrimmer> channelInfoProvider;
    public final Provider<NotificationsController> guideStoreProvider;
    public final Provider<ProgramsTable<BrowsableChannel>> programProvider;

    public final Provider<BehaviorRelay<Boolean>> enabledConfigProvider;
    public final Provider<PublishRelay<SessionError>> tuneEventsProvider;
    public final Provider<GuideStore> sessionStateProvider;

    public final Provider<Logger> loggerProvider;

    /**
     * The raw Provider parameters are stored into typed fields unchecked. A wrong element type
     * compiles and only fails when the value is used after get().
     */
    public TvInputServiceProvider(
            Factory serviceProvider,

            Provider tunerProvider,
            TvInputComponent.TimeShiftConfigProvider timeShiftConfigProvider,
            TvInputComponent.EpgConfigProvider epgInfoConfigProvider,
            TvInputComponent.PreviewsConfigProvider previewsConfigProvider,
            Provider channelInfoProvider,
            Provider guideStoreProvider,
            TvInputComponent.ChannelListProvider programProvider,

            Provider enabledConfigProvider,
            Provider provider,

            Provider loggerProvider) {

        this.serviceProvider = serviceProvider;
        this.tunerProvider = tunerProvider;

        this.timeShiftConfigProvider = timeShiftConfigProvider;
        this.epgInfoConfigProvider = epgInfoConfigProvider;
        this.previewsConfigProvider = previewsConfigProvider;
        this.channelInfoProvider = channelInfoProvider;
        this.guideStoreProvider = guideStoreProvider;
        this.programProvider = programProvider;

        this.enabledConfigProvider = enabledConfigProvider;
        this.tuneEventsProvider = provider;
        // No constructor argument is used here, so every factory instance shares the one holder
        // instance.
        this.sessionStateProvider = GuideStoreFactory.Holder.INSTANCE;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public final Object get() {
        // Each call builds a separate session; whether each provider's get() returns a new or a
        // shared object is up to that provider.
        return new TvSession(
                serviceProvider.get(),
                tunerProvider.get(),
                timeShiftConfigProvider.get(),
                epgInfoConfigProvider.get(),
                previewsConfigProvider.get(),
                channelInfoProvider.get(),
                guideStoreProvider.get(),
                programProvider.get(),
                enabledConfigProvider.get(),
                tuneEventsProvider.get(),
                sessionStateProvider.get(),
                loggerProvider.get()
        );
    }
}
