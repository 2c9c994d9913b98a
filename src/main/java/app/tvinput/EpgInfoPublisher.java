/*
 * Passes the session player's media-info and track changes into relays and runs two Rx executors
 * that handle channel and program task snapshots against one shared stream of playback-position
 * events. The constructor logs the current config, starts a performance trace, subscribes both
 * executors and the media-info consumer into taskSubscriptions, and binds itself to the player
 * last. release() undoes this by clearing the subscriptions, unregistering the binding from the
 * session and its controller, and stopping the trace.
 */
package app.tvinput;

import analytics.Analytics;
import com.google.common.collect.ImmutableSet;
import app.dispatch.CallbackDispatcher;
import app.fcm.MultiEventHandler;
import app.files.FunctionDispatcher;
import perf.PerfTracer;
import app.playback.MediaSourceInfo;
import app.playback.PlaybackSelection2;
import app.playback.PlayerController;
import app.playback.RecoverPlan;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.functions2.SwitchFunction;
import checks.Assertions;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.soltedor.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;
import tuning.VideoSize;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EpgInfoPublisher implements PlayerController.Listener {

    public static final Logger LOG = LoggerFactory.getLogger("EpgInfoPublisher");

    public final BehaviorRelay<EpgInfoPublisherConfig> configSource;
    public final Observable trackEvents;
    public final PerfTracer.PerfTrace traceSpan;

    public final ControllerBinding playerListener;

    // Fed by onTracksChanged.
    public final PublishRelay<PlaybackSelection2> programRelay = PublishRelay.create();

    // Fed by onMediaInfoChanged.
    public final PublishRelay<MediaSourceInfo> channelRelay = PublishRelay.create();

    // Channel task snapshots, handled by the channel tasks executor.
    public final PublishRelay<Snapshot> channelTasks = PublishRelay.create();

    // Program task snapshots, handled by the program tasks executor.
    public final PublishRelay<Snapshot> programTasks = PublishRelay.create();

    public final CompositeDisposable taskSubscriptions = new CompositeDisposable();
    public final CompositeDisposable channelSubscriptions = new CompositeDisposable();

    public EpgInfoPublisher(final BehaviorRelay<EpgInfoPublisherConfig> configProvider,
                            final SessionPlaybackPosition playbackPosition,
                            final TvSession player) {

        // Read only for logging; a BehaviorRelay that holds no value yet returns null here.
        final EpgInfoPublisherConfig config = configProvider.getValue();
        LOG.debug("Starting with {}", config);

        configSource = configProvider;
        // hide() exposes the position events without letting consumers reach the source's own
        // type.
        trackEvents = playbackPosition.events.hide();
        traceSpan = Analytics.perfTracer().newTrace(R.string.fb_perf_epg_publisher_trace);
        // The trace spans the publisher's whole lifetime and is stopped in release().
        traceSpan.start();

        final Observable mappedEvents = trackEvents.filter(new MultiEventHandler(14));
        // share() lets the filtered, deduplicated events be computed once for both the task switch
        // and switchMapMaybe below.
        final Observable sharedEvents = mappedEvents.distinctUntilChanged(new MultiEventHandler(13)).share();
        final SwitchFunction taskSwitch = new SwitchFunction(4, this, sharedEvents);
        // switchMapMaybe drops the pending Maybe whenever a new event arrives, so only the latest
        // event's result is emitted; share() gives both task stages one upstream subscription.
        final Observable sharedTasks = sharedEvents.switchMapMaybe(taskSwitch).share();

        // Holds both executor disposables so that addAll registers them together.
        final Disposable[] executors = new Disposable[2];

        final Observable channelTaskStage = channelTasks.compose(new CallbackDispatcher(sharedTasks, 3));
        // flatMapCompletable runs each snapshot's Completable as it arrives; one failure ends the
        // whole executor, reports it through channelErrors, and stops all later channel tasks.
        final Completable channelExecutor = channelTaskStage.flatMapCompletable(new EpgPrefetchFunction(this, 0));
        final Action emptyAction = Functions.EMPTY_ACTION;
        final LoggingErrorConsumer channelErrors =
                LoggingErrorConsumerFactory.create(LOG, "channel tasks executor", null);
        // Subscribing now matters because a PublishRelay drops values that arrive while it has no
        // subscriber.
        final Disposable channelObserver =
                channelExecutor.subscribe(emptyAction, channelErrors);
        executors[0] = channelObserver;

        // Same shape as the channel pipeline, differing only in the relay, the function index and
        // the error label.
        final Observable programTaskStage = this.programTasks.compose(new CallbackDispatcher(sharedTasks, 3));
        final Completable programExecutor = programTaskStage.flatMapCompletable(new EpgPrefetchFunction(this, 1));
        final LoggingErrorConsumer programErrors =
                LoggingErrorConsumerFactory.create(LOG, "program tasks executor", null);
        final Disposable programObserver =
                programExecutor.subscribe(emptyAction, programErrors);
        executors[1] = programObserver;

        taskSubscriptions.addAll(executors);

        taskSubscriptions.add(
                channelRelay.subscribe(
                        new EpgPublisherConsumer(this, 0),
                        LoggingErrorConsumerFactory.create(LOG, "playback stopped", null),
                        emptyAction)
        );

        // Bound after every subscription exists, so player callbacks never reach a relay that
        // nobody is listening to.
        playerListener = new ControllerBinding(player, this);
    }

    /**
     * Collects the list into a container keyed by FunctionDispatcher(13), then maps the collected result
     * with FunctionDispatcher(14).
     */
    public static Flowable collectKeyed(List list) {
        final Observable source = Observable.fromIterable(list);
        final FunctionDispatcher keySelector = new FunctionDispatcher(13);
        // toMap keeps the last element for a duplicate key; an empty list still yields one empty
        // map, so the finisher runs exactly once.
        final Single collected = source.toMap(keySelector);
        final FunctionDispatcher finisher = new FunctionDispatcher(14);
        return collected.flatMapPublisher(finisher);
    }

    public final void release() {
        LOG.trace("Releasing");

        // clear() disposes every held subscription but, unlike dispose(), leaves the containers
        // usable.
        taskSubscriptions.clear();
        channelSubscriptions.clear();

        final ControllerBinding binding = playerListener;
        // The binding must still be in the session's listener list; a second release() finds it
        // gone and fails. throw null raises a NullPointerException if fail returns, so teardown
        // stops there.
        if (!((SessionPlayerMixin) binding.owner).listeners.remove(binding)) {
            Assertions.fail("An unknown listener: " + binding);
            throw null;
        }
        // Holding the binding's monitor makes the read-and-clear of controller atomic with respect
        // to other code that locks the same binding.
        synchronized (binding) {
            final PlayerController controller = binding.controller;
            if (controller != null) {
                controller.removeListener(binding.listener);
                binding.controller = null;
            }
        }

        traceSpan.stop();
    }

    /**
     * Only media-info and track changes are forwarded; the other callbacks are deliberately empty.
     */
    @Override
    public final void onPlayingChanged(boolean isPlaying) {
    }

    @Override
    public final void onBufferingChanged(boolean isBuffering) {
    }

    @Override
    public final void onFirstFrameRendered() {
    }

    @Override
    public final void onMediaInfoChanged(MediaSourceInfo mediaSourceInfo) {
        // PublishRelay delivers to current subscribers on the caller's thread and keeps nothing
        // for later ones.
        channelRelay.accept(mediaSourceInfo);
    }

    @Override
    public final void onTracksChanged(PlaybackSelection2 playbackSelection) {
        programRelay.accept(playbackSelection);
    }

    @Override
    public final void onCues(List connections) {
    }

    @Override
    public final void onPlayerCreated(SimpleExoPlayer playerRef) {
    }

    @Override
    public final void onPlayerReleasing(SimpleExoPlayer playerRef) {
    }

    @Override
    public final void onPlayerError(Throwable throwable, RecoverPlan recoverPlan) {
    }

    @Override
    public final void onVideoSizeChanged() {
    }

    @Override
    public final void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo loadEvent, long durationMsec) {
    }

    /**
     * The media details a snapshot exposes: its audio languages and video size.
     */
    public abstract static class Source {

        public abstract ImmutableSet<String> getAudioLanguages();

        public abstract VideoSize getVideoSize();
    }

    /**
     * A Snapshot pairs a channel or program id with the media info measured for it.
     */
    public abstract static class Snapshot {

        public abstract long getId();

        public abstract Source getMediaInfo();
    }
}
