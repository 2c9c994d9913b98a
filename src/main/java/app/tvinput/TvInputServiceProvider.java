package app.tvinput;

import app.debugview.NotificationsController;
import app.modules.ServiceModule;
import app.session.SessionError;
import app.tvcontent.BrowsableChannel;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;

import org.slf4j.Logger;

/**
 * Builds a new TvSession on every get(), pulling each dependency from its provider at that moment.
 */
public final class TvInputServiceProvider implements zg.b_2 {

    public final ti.a_2<IptvTvInputService> serviceProvider;

    public final ti.a_2<ChannelTuner> tunerProvider;
    public final ti.a_2<gg.b_2<TimeShiftConfig>> timeShiftConfigProvider;
    public final ti.a_2<gg.b_2<EpgInfoPublisherConfig>> epgInfoConfigProvider;
    public final ti.a_2<gg.b_2<PreviewsConfig>> previewsConfigProvider;
    public final ti.a_2<TvSessionMemoryTrimmer> channelInfoProvider;
    public final ti.a_2<NotificationsController> guideStoreProvider;
    public final ti.a_2<ProgramsTable<BrowsableChannel>> programProvider;

    public final ti.a_2<gg.b_2<Boolean>> enabledConfigProvider;
    public final ti.a_2<gg.c_2<SessionError>> tuneEventsProvider;
    public final ti.a_2<GuideStore> sessionStateProvider;

    public final ti.a_2<Logger> loggerProvider;

    /**
     * The raw ti.a_2 parameters are stored into typed fields unchecked. A wrong element type
     * compiles and only fails when the value is used after get().
     */
    public TvInputServiceProvider(
            zg.c_2 serviceProvider,

            ti.a_2 tunerProvider,
            ServiceModule.TimeShiftConfigProvider timeShiftConfigProvider,
            ServiceModule.EpgConfigProvider epgInfoConfigProvider,
            ServiceModule.PreviewsConfigProvider previewsConfigProvider,
            ti.a_2 channelInfoProvider,
            ti.a_2 guideStoreProvider,
            ServiceModule.ChannelListProvider programProvider,

            ti.a_2 enabledConfigProvider,
            ti.a_2 provider,

            ti.a_2 loggerProvider) {

        this.serviceProvider = serviceProvider;
        this.tunerProvider = tunerProvider;

        this.timeShiftConfigProvider = timeShiftConfigProvider;
        this.epgInfoConfigProvider = epgInfoConfigProvider;
        this.previewsConfigProvider = previewsConfigProvider;
        this.channelInfoProvider = channelInfoProvider;
        this.guideStoreProvider = guideStoreProvider;
        this.programProvider = programProvider;

        this.enabledConfigProvider = enabledConfigProvider;
        // The parameter named provider feeds tuneEventsProvider.
        this.tuneEventsProvider = provider;
        // Ignores the constructor arguments and always uses the GuideStoreFactory singleton.
        this.sessionStateProvider = GuideStoreFactory.Holder.INSTANCE;
        this.loggerProvider = loggerProvider;
    }

    @Override
    public final Object get() {
        // Several arguments have closely related config types. Keep this order aligned with the
        // TvSession constructor.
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
