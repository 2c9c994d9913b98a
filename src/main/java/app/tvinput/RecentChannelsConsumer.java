package app.tvinput;

import app.functions.MappingFunction;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import by.rennelor.iptv4atv.tvinput.service.configs.TvConfig;
import by.rennelor.soltedor.R;
import tuning.TuningInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Mode 0 starts recent-channel publication for each tuned channel. Any other mode only counts
 * publication errors through the performance tracker.
 */
public final class RecentChannelsConsumer implements qh.g_2 {
    public final ChannelMonitor owner;
    public final int mode; // 0: publish recent channels on tune, else: count publication errors

    public RecentChannelsConsumer(ChannelMonitor owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
            var tuningInfo = (TuningInfo) obj;
            Objects.requireNonNull(owner);
            // The tuned channel id is captured for the mapper that builds the recent views.
            long chId = tuningInfo.getChannelId();
            owner.disposables.f();

            TvConfig tvConfig = (TvConfig) owner.getConfig();
            // Nothing is published when the config is disabled, but the disposables were already
            // touched above.
            if (tvConfig.enabled) {
                var trackerDisp = owner.disposables;
                gg.b_2 fetchedChannels = owner.source.channels;
                MappingFunction filterChannels = new MappingFunction(23);
                zh.a0_2 filteredChannels = new zh.a0_2<>(fetchedChannels, filterChannels);
                zh.x_2 fresherChannels = new zh.x_2<>(filteredChannels);
                // Channels are taken again on each interval tick, with the period read from the
                // recent config in milliseconds.
                long intervalMs = owner.getConfig().getRecent().intervalMs;
                TimeUnit msUnit = TimeUnit.MILLISECONDS;
                mh.b0_2 comSchedule = mi.a_2.b;
                Objects.requireNonNull(msUnit, "unit is null");
                Objects.requireNonNull(comSchedule, "scheduler is null");
                mh.n_2 intervalSignal = new bi.z_2(intervalMs, msUnit, comSchedule).r();
                xh.e0_2 channelsOnInterval = new xh.e0_2<>(intervalSignal, fresherChannels);
                RecentChannelsMapper toFutureViews = new RecentChannelsMapper(owner, chId, 0);
                mh.a_2 trackedChannels = new xh.k_2<>(channelsOnInterval, toFutureViews);
                sh.a_2.h_2 onComplete = sh.a_2.c;
                LoggingErrorConsumer onError =
                    LoggingErrorConsumerFactory.create(ChannelMonitor.LOG, "recent channels publication", null);
                uh.e_2 disp = new uh.e_2(onComplete, onError);
                // The subscriber is added to the owner's disposables so it is handled together
                // with the others on the next tune.
                trackedChannels.a(disp);
                trackerDisp.b(disp);
            }
            break;

            default:
            var thrown = (Throwable) obj;
            owner.performanceTracker.track(R.string.fb_perf_recent_channels_publisher_errors);
            break;
        }
    }
}
