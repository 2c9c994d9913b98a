package app.tvinput;

import analytics.Analytics;

import app.fcm.MultiEventHandler;
import app.rx.LoggingErrorConsumerFactory;
import app.dispatch.PreviewChannels;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.ChannelPreviewsView;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.soltedor.R;

import com.google.common.base.Optional;
import com.jakewharton.rxrelay3.BehaviorRelay;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perf.PerfTracer;

/**
 * Publishes the channels watched in a session as the app's recent-channels previews (API 26),
 * while the previews config enables it. The session creates one when the config turns recent
 * previews on and releases it when they go off or the session ends.
 * <p>
 * Each channel that the session's playback events show playing starts the publication for it
 * (RecentChannelsConsumer kind 0, which clears the work of the previous channel from disposables
 * first), so a stop that those events show later ends it; publication errors are counted (kind 1).
 */
public final class RecentChannelsPublisher {

    public static final Logger LOG = LoggerFactory.getLogger("RecentChannelsPublisher");

    public final BehaviorRelay<PreviewsConfig> configSource;
    public final SessionPlaybackPosition playbackPosition;
    public final ProgramsTable<BrowsableChannel> channels;

    /** Runs from creation to release; the publication counters go on it. */
    public final PerfTracer.PerfTrace trace;

    /** The publication work of the current channel. */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /** The tune subscription. */
    public final CompositeDisposable channelSubscriptions = new CompositeDisposable();

    /**
     * The row id of the app's recent-channels preview channel, found or created on subscription;
     * the previews of a publication go there.
     */
    public final Single<Long> source = PreviewChannels.observeChannels(PreviewChannels.recentType)
            .map(channel -> ((ChannelPreviewsView) channel).getId());

    /** The recent-previews part of the current previews config. */
    public final PreviewsConfig.Recent getRecentConfig() {
        return configSource.getValue().getRecent();
    }

    public RecentChannelsPublisher(BehaviorRelay<PreviewsConfig> configSource,
                                   SessionPlaybackPosition playbackPosition,
                                   ProgramsTable<BrowsableChannel> channels) {
        LOG.debug("Starting with {}", configSource.getValue());
        this.configSource = configSource;
        this.playbackPosition = playbackPosition;
        this.channels = channels;

        trace = Analytics.perfTracer().newTrace(R.string.fb_perf_recent_channels_publisher_channels);
        trace.start();

        channelSubscriptions.add(playbackPosition.events
                .map(event -> Optional.fromNullable(event.getSession()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .distinctUntilChanged(new MultiEventHandler(20))
                .subscribe(new RecentChannelsConsumer(this, 0),
                        LoggingErrorConsumerFactory.create(LOG, "Recent channels tunes", null),
                        Functions.EMPTY_ACTION));
    }
}
