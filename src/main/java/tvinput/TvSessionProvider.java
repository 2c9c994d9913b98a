package tvinput;

import app.debugview.NotificationsController;
import app.session.SessionError;
import app.tvcontent.BrowsableChannel;
import app.tvinput.ChannelTuner;
import app.tvinput.ProgramsTable;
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

/**
 * Builds the playback session the service hands to the TV app, one a get(). The session's state
 * relay is its own; everything else comes from the service's component.
 */
public final class TvSessionProvider implements Factory<TvSession> {

    public final Provider<IptvTvInputService> service;
    public final Provider<ChannelTuner> tuner;
    public final Provider<BehaviorRelay<TimeShiftConfig>> timeShiftConfig;
    public final Provider<BehaviorRelay<EpgInfoPublisherConfig>> epgInfoPublisherConfig;
    public final Provider<BehaviorRelay<PreviewsConfig>> previewsConfig;
    public final Provider<TvSessionMemoryTrimmer> memoryTrimmer;
    public final Provider<NotificationsController> notifications;
    public final Provider<ProgramsTable<BrowsableChannel>> channels;
    public final Provider<BehaviorRelay<Boolean>> recordingAvailable;
    public final Provider<PublishRelay<SessionError>> sessionErrors;
    public final Provider<Logger> logger;

    public TvSessionProvider(
            Provider<IptvTvInputService> service,
            Provider<ChannelTuner> tuner,
            Provider<BehaviorRelay<TimeShiftConfig>> timeShiftConfig,
            Provider<BehaviorRelay<EpgInfoPublisherConfig>> epgInfoPublisherConfig,
            Provider<BehaviorRelay<PreviewsConfig>> previewsConfig,
            Provider<TvSessionMemoryTrimmer> memoryTrimmer,
            Provider<NotificationsController> notifications,
            Provider<ProgramsTable<BrowsableChannel>> channels,
            Provider<BehaviorRelay<Boolean>> recordingAvailable,
            Provider<PublishRelay<SessionError>> sessionErrors,
            Provider<Logger> logger) {
        this.service = service;
        this.tuner = tuner;
        this.timeShiftConfig = timeShiftConfig;
        this.epgInfoPublisherConfig = epgInfoPublisherConfig;
        this.previewsConfig = previewsConfig;
        this.memoryTrimmer = memoryTrimmer;
        this.notifications = notifications;
        this.channels = channels;
        this.recordingAvailable = recordingAvailable;
        this.sessionErrors = sessionErrors;
        this.logger = logger;
    }

    @Override
    public TvSession get() {
        return new TvSession(
                service.get(),
                tuner.get(),
                timeShiftConfig.get(),
                epgInfoPublisherConfig.get(),
                previewsConfig.get(),
                memoryTrimmer.get(),
                notifications.get(),
                channels.get(),
                recordingAvailable.get(),
                sessionErrors.get(),
                new SessionStateRelay(),
                logger.get());
    }
}
