/*
 * Callback that, depending on kind, either rebuilds the publisher's channel and program pipelines
 * or records trace metrics for finished EPG batches. Kind 0 disposes what channelSubscriptions
 * holds. It then re-subscribes channelTasks and programTasks to one shared stream that combines
 * the latest track events with the latest program relay values. Kinds 1 and 3 receive a Long batch
 * size from the channel and program Singles built in EpgPrefetchFunction. The remaining kinds
 * count the errors of those Singles.
 */
package app.tvinput;

import app.fcm.MultiEventHandler;
import app.rx.LoggingErrorConsumerFactory;
import app.files.FunctionDispatcher;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class EpgPublisherConsumer implements Consumer {
    public final int kind;
    public final EpgInfoPublisher publisher;

    public EpgPublisherConsumer(EpgInfoPublisher publisher, int kind) {
        this.kind = kind;
        this.publisher = publisher;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                {
                    CompositeDisposable subscriptions = publisher.channelSubscriptions;
                    // Clearing first disposes the previous pipelines, so a repeated kind-0 call
                    // replaces the task subscriptions instead of stacking a second set on them.
                    subscriptions.clear();

                    // Program values are handled on the computation scheduler, and repeats are
                    // dropped after filtering, so an unchanged value does not trigger a new
                    // combination.
                    Observable programs = publisher.programRelay.observeOn(Schedulers.computation());
                    Observable distinctPrograms = programs.filter(new MultiEventHandler(12)).distinctUntilChanged();
                    Observable mappedPrograms = distinctPrograms.map(new FunctionDispatcher(16));
                    MultiEventHandler configComparer = new MultiEventHandler(13);
                    Observable distinctConfig = publisher.trackEvents.distinctUntilChanged(configComparer);
                    // share gives the channel and program branches below one upstream
                    // subscription, so the relay and track events are combined once rather than
                    // once per subscriber.
                    Observable shared =
                        Observable.combineLatest(
                            distinctConfig.filter(new MultiEventHandler(14)),
                            mappedPrograms,
                            new MultiEventHandler(15)
                        ).distinctUntilChanged().share();

                    Observable channelData = shared.map(new FunctionDispatcher(11));
                    subscriptions.add(
                        channelData.subscribe(
                            publisher.channelTasks,
                            LoggingErrorConsumerFactory.create(EpgInfoPublisher.LOG, "channels tasks", null),
                            Functions.EMPTY_ACTION
                        )
                    );

                    // The program branch sees only the combined values that pass
                    // MultiEventHandler(9), while the channel branch receives every one.
                    Observable programSnapshots = shared.filter(new MultiEventHandler(9));
                    Observable programData = programSnapshots.map(new FunctionDispatcher(12));
                    subscriptions.add(
                        programData.subscribe(
                            publisher.programTasks,
                            LoggingErrorConsumerFactory.create(EpgInfoPublisher.LOG, "programs tasks", null),
                            Functions.EMPTY_ACTION
                        )
                    );
                    return;
                }
            case 1:
                {
                    Long count = (Long) o;
                    // Each successful batch adds one to the batch counter and records its size as
                    // the channels metric.
                    publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_channels_batches);
                    publisher.traceSpan.putMetric(R.string.fb_perf_epg_publisher_channels, count);
                    return;
                }
            case 2:
                // Channel and program batch failures both land on this one errors metric.
                publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_errors);
                return;
            case 3:
                {
                    Long count = (Long) o;
                    publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_programs_batches);
                    publisher.traceSpan.putMetric(R.string.fb_perf_epg_publisher_programs, count);
                    return;
                }
            default:
                publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_errors);
                return;
        }
    }
}
