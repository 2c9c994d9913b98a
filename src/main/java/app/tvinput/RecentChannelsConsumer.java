/*
 * Handles tunes and publication errors for a RecentChannelsPublisher, choosing the behavior by
 * mode. On each tune it cancels any pending publication and, if the recent-channels config is
 * enabled, starts a timer set to the configured watch threshold. RecentPreviewsMapper runs for the
 * tuned channel id only if that timer fires before a matching playback event arrives. The pending
 * work lives in the owner's disposables, which the next tune clears.
 */
package app.tvinput;

import app.fcm.MultiEventHandler;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import by.rennelor.iptv4atv.tvinput.service.configs.AutoValueRecent;
import by.rennelor.soltedor.R;
import tuning.TuningInfo;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.jakewharton.rxrelay3.BehaviorRelay;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class RecentChannelsConsumer implements Consumer {
    public final RecentChannelsPublisher owner;
    public final int mode; // 0: publish recent channels on tune, else: count publication errors

    public RecentChannelsConsumer(RecentChannelsPublisher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
            var tuningInfo = (TuningInfo) obj;
            Objects.requireNonNull(owner);
            long chId = tuningInfo.getChannelId();
            // Clearing first disposes a publication still waiting for an earlier channel, so only
            // the latest tune can lead to a publication.
            owner.disposables.clear();

            AutoValueRecent tvConfig = (AutoValueRecent) owner.getRecentConfig();
            if (tvConfig.enabled) {
                var trackerDisp = owner.disposables;
                BehaviorRelay fetchedChannels = owner.playbackPosition.events;
                MultiEventHandler filterChannels = new MultiEventHandler(23);
                Observable filteredChannels = fetchedChannels.filter(filterChannels);
                Maybe fresherChannels = filteredChannels.firstElement();
                long intervalMs = owner.getRecentConfig().getWatchThreshold().getMillis();
                TimeUnit msUnit = TimeUnit.MILLISECONDS;
                Scheduler comSchedule = Schedulers.computation();
                Objects.requireNonNull(msUnit, "unit is null");
                Objects.requireNonNull(comSchedule, "scheduler is null");
                Maybe intervalSignal = Single.timer(intervalMs, msUnit, comSchedule).toMaybe();
                // takeUntil completes the timer Maybe empty as soon as a filtered playback event
                // arrives, so flatMapCompletable never receives a value. With a 30000 ms
                // threshold, an event at 10 s cancels the publication, while no event lets it run
                // at 30 s.
                Maybe channelsOnInterval = intervalSignal.takeUntil(fresherChannels);
                RecentPreviewsMapper toFutureViews = new RecentPreviewsMapper(owner, chId, 0);
                Completable trackedChannels = channelsOnInterval.flatMapCompletable(toFutureViews);
                Action onComplete = Functions.EMPTY_ACTION;
                LoggingErrorConsumer onError =
                    LoggingErrorConsumerFactory.create(RecentChannelsPublisher.LOG, "recent channels publication", null);
                Disposable disp = trackedChannels.subscribe(onComplete, onError);
                trackerDisp.add(disp);
            }
            break;

            default:
            var thrown = (Throwable) obj;
            // Each publication error only increments a performance counter.
            owner.trace.incrementMetric(R.string.fb_perf_recent_channels_publisher_errors);
            break;
        }
    }
}
