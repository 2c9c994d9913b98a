/*
 * Builds the debug overlay's view binding from an inflated layout and wires player and time-shift
 * streams into text subjects on DebugOverlayViewModel. The constructor checks each required child
 * view in a fixed order and fails with the first missing ID. Only when every child is present are
 * binding and viewModel assigned. bind turns the PlayerStateListener's relays and subjects into
 * RxJava pipelines. Each pipeline formats text, reports errors through one CallbackRouter,
 * retries, and pushes into a view-model subject, with every subscription collected in
 * vm.frameStats. bindTimeShift does the same for the time-shift controller into vm.playerStats, so
 * the two holders are rebound independently.
 */
package app.debugview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import app.sharedconfig.CallbackRunnable;

import app.playback.PlayerController;
import app.playback2.PlayerStateListener;

import androidx.viewbinding.ViewBindings;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.soltedor.R;

import databinding.DebugViewBinding;
import databinding.OverlayViewBinding;

import device.BuildFlags;

import app.tvinput.DispatchAdapter;
import app.tvinput.TvDiagnosticsMapper;

import app.core.CallbackRouter;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.SingleSubject;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.ProcessorConsumer;

import timeshift.TimeShiftController;

import app.dispatch.CallbackDispatcher;



import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class DebugViewController {

    public static final Logger LOG = LoggerFactory.getLogger("DebugViewController");

    /**
     * Assigned only after every required child has been found, so a constructed controller never
     * holds a partial binding. The guidelines, barriers and corner views checked below must exist,
     * but they are not kept in it.
     */
    public final DebugViewBinding binding;

    /**
     * Holds the subscription holders frameStats and playerStats and the subjects that bind and
     * bindTimeShift write into. It is built right after binding, in the constructor.
     */
    public final DebugOverlayViewModel viewModel;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public DebugViewController(
            final IptvTvInputService tvInputService,
            final OverlayViewBinding subtitleOverlayViews,
            final VideoOverlay videoOverlay) {

        // The debug_view child of the overlay container is the root that every later lookup
        // searches. It is cast to ConstraintLayout near the end, so a root of another type fails
        // with ClassCastException there.
        View view = ((FrameLayout) subtitleOverlayViews.debugView).findViewById(R.id.debug_view);
        // missingId always holds the ID being checked, so when any lookup returns null, control
        // drops out of every nested if to the throw below with that ID. Example: if dbg_loader is
        // absent, missingId was set to R.id.dbg_loader just before its lookup, and the exception
        // names that resource.
        int missingId = R.id.center_guideline;
        if ((Guideline) ViewBindings.findChildViewById(view, R.id.center_guideline) != null) {
            missingId = R.id.dbg_decoders;
            TextView decodersView = (TextView) ViewBindings.findChildViewById(view, R.id.dbg_decoders);
            if (decodersView != null) {
                missingId = R.id.dbg_device_and_ver;
                TextView deviceAndVersionView = (TextView) ViewBindings.findChildViewById(view, R.id.dbg_device_and_ver);
                if (deviceAndVersionView != null) {
                    missingId = R.id.dbg_exoplayer_events;
                    TextView exoplayerEventsView = (TextView) ViewBindings.findChildViewById(view, R.id.dbg_exoplayer_events);
                    if (exoplayerEventsView != null) {
                        missingId = R.id.dbg_frames_dropped;
                        TextView framesDroppedView = (TextView) ViewBindings.findChildViewById(view, R.id.dbg_frames_dropped);
                        if (framesDroppedView != null) {
                            missingId = R.id.dbg_lb_horizontal;
                            // The dbg_lb, dbg_lt, dbg_rb and dbg_rt views are only required to
                            // exist; their references are not kept.
                            if (ViewBindings.findChildViewById(view, R.id.dbg_lb_horizontal) != null) {
                                missingId = R.id.dbg_lb_vertical;
                                if (ViewBindings.findChildViewById(view, R.id.dbg_lb_vertical) != null) {
                                    missingId = R.id.dbg_left_bottom;
                                    if ((Barrier) ViewBindings.findChildViewById(view, R.id.dbg_left_bottom) != null) {
                                        missingId = R.id.dbg_loader;
                                        TextView loaderView = (TextView) ViewBindings.findChildViewById(view, R.id.dbg_loader);
                                        if (loaderView != null) {
                                            missingId = R.id.dbg_lt_horizontal;
                                            if (ViewBindings.findChildViewById(view, R.id.dbg_lt_horizontal) != null) {
                                                missingId = R.id.dbg_lt_vertical;
                                                if (ViewBindings.findChildViewById(view, R.id.dbg_lt_vertical) != null) {
                                                    missingId = R.id.dbg_memory_stats;
                                                    TextView memoryStatsView = (TextView) ViewBindings.findChildViewById(view, R.id.dbg_memory_stats);
                                                    if (memoryStatsView != null) {
                                                        missingId = R.id.dbg_overlay_layout;
                                                        TextView overlayLayoutView = (TextView) ViewBindings.findChildViewById(view,
                                                                R.id.dbg_overlay_layout);
                                                        if (overlayLayoutView != null) {
                                                            missingId = R.id.dbg_player_allocated;
                                                            TextView playerAllocatedView = (TextView) ViewBindings.findChildViewById(view,
                                                                    R.id.dbg_player_allocated);
                                                            if (playerAllocatedView != null) {
                                                                missingId = R.id.dbg_player_state;
                                                                TextView playerStateView = (TextView) ViewBindings.findChildViewById(view,
                                                                        R.id.dbg_player_state);
                                                                if (playerStateView != null) {
                                                                    missingId = R.id.dbg_rb_horizontal;
                                                                    if (ViewBindings.findChildViewById(view, R.id.dbg_rb_horizontal) != null) {
                                                                        missingId = R.id.dbg_rb_vertical;
                                                                        if (ViewBindings.findChildViewById(view, R.id.dbg_rb_vertical) != null) {
                                                                            missingId = R.id.dbg_rt_horizontal;
                                                                            if (ViewBindings.findChildViewById(view, R.id.dbg_rt_horizontal)
                                                                                    != null) {
                                                                                missingId = R.id.dbg_rt_vertical;
                                                                                if (ViewBindings.findChildViewById(view, R.id.dbg_rt_vertical) != null) {
                                                                                    missingId = R.id.dbg_time_shift;
                                                                                    TextView timeShiftView = (TextView) ViewBindings.findChildViewById(view,
                                                                                            R.id.dbg_time_shift);
                                                                                    if (timeShiftView != null) {
                                                                                        missingId = R.id.dbg_tracks;
                                                                                        TextView tracksView = (TextView) ViewBindings.findChildViewById(view,
                                                                                                R.id.dbg_tracks);
                                                                                        if (tracksView != null) {
                                                                                            missingId = R.id.dbg_volume;
                                                                                            TextView volumeView = (TextView) ViewBindings.findChildViewById(view,
                                                                                                    R.id.dbg_volume);
                                                                                            if (volumeView != null) {
                                                                                                // The root becomes the binding's root view. The four
                                                                                                // guideline checks still follow, so a missing
                                                                                                // guideline aborts even after this cast has
                                                                                                // succeeded.
                                                                                                ConstraintLayout layout = (ConstraintLayout) view;
                                                                                                missingId = R.id.horiz_bottom_guideline;
                                                                                                if ((Guideline) ViewBindings.findChildViewById(view,
                                                                                                        R.id.horiz_bottom_guideline) != null) {
                                                                                                missingId = R.id.horiz_top_guideline;
                                                                                                if ((Guideline) ViewBindings.findChildViewById(view,
                                                                                                        R.id.horiz_top_guideline) != null) {
                                                                                                missingId = R.id.left_guideline;
                                                                                                if ((Guideline) ViewBindings.findChildViewById(view,
                                                                                                        R.id.left_guideline) != null) {
                                                                                                missingId = R.id.right_guideline;
                                                                                                if ((Guideline) ViewBindings.findChildViewById(view,
                                                                                                        R.id.right_guideline) != null) {
                                                                                                // The root layout comes first, then the twelve
                                                                                                // TextViews in the same order they were looked up
                                                                                                // above.
                                                                                                binding = new DebugViewBinding(layout, decodersView,
                                                                                                        deviceAndVersionView, exoplayerEventsView,
                                                                                                        framesDroppedView, loaderView, memoryStatsView,
                                                                                                        overlayLayoutView, playerAllocatedView,
                                                                                                        playerStateView, timeShiftView, tracksView,
                                                                                                        volumeView);
                                                                                                // viewModel is created last, so it is only made once
                                                                                                // every view lookup has passed.
                                                                                                viewModel = new DebugOverlayViewModel(tvInputService, videoOverlay);
                                                                                                // Returning here is the only path out of the
                                                                                                // constructor that skips the throw below.
                                                                                                return;
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the ID that was not found, and
        // that name goes into the exception message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Subscribes the debug overlay to the given player's streams.
     * Previous subscriptions are cleared on every call.
     */
    public final void bind(final PlayerController player) {
        // vm.frameStats belongs to the view model and outlives each call. Every subscription made
        // here is added to it, so the next bind drops them all together.
        final DebugOverlayViewModel vm = viewModel;
        final CompositeDisposable frameStats = vm.frameStats;
        // This runs before the null check, so bind(null) still calls clear() on frameStats and
        // then adds nothing to it.
        frameStats.clear();

        if (player != null) {
            // The listener is created and attached once per player. A later bind on the same
            // player reuses the existing sessionAdapter and does not call attachListeners again.
            // The field is assigned before attachListeners runs.
            if (player.sessionAdapter == null) {
                player.sessionAdapter = new PlayerStateListener();
                player.attachListeners();
            }

            final PlayerStateListener playerListener = player.sessionAdapter;
            // This single CallbackRouter receives errors from every stream wired in this call.
            final CallbackRouter errorConsumer = new CallbackRouter(25);
            final SingleSubject debugText = vm.debugText;
            // Skip when the debug text subject has already terminated with an error.
            final boolean debugTextFailed = debugText.hasThrowable();
            // This is the subscribe error handler for most pipelines below. Each pipeline ends in
            // retry(), which resubscribes after every error, so upstream errors are seen through
            // doOnError by errorConsumer rather than here.
            final Consumer<Object> emptyConsumer = Functions.emptyConsumer();

            if (!debugTextFailed) {
                // combineLatest emits nothing until platformInfo, playerVersion and scheduler have
                // each emitted at least once.
                Flowable staticInfo = Flowable.combineLatest(
                        playerListener.platformInfo.toFlowable(),
                        playerListener.playerVersion.toFlowable(),
                        playerListener.scheduler.toFlowable(),
                        new DebugInfoFormatter(vm, 2));
                // Only the first combined value is kept. If the sources complete before all three
                // emit, firstOrError fails with NoSuchElementException instead.
                Single staticInfoStage = staticInfo.firstOrError();
                Flowable staticInfoHandled = staticInfoStage.doOnError(errorConsumer).toFlowable();
                // retry() resubscribes the whole chain, including combineLatest, after each error.
                // A failure is logged by errorConsumer and the static info is then computed again.
                Flowable staticInfoSafe = staticInfoHandled.retry();
                // The single value is pushed into vm.debugText through ProcessorConsumer. The
                // subscription is kept in frameStats, so a later bind disposes it.
                frameStats.add(staticInfoSafe.singleOrError().subscribe(new ProcessorConsumer(debugText, 18), emptyConsumer));
            }

            // The LATEST strategy keeps only the newest pending log item when downstream is slow.
            // concatMap then expands each item with TvDiagnosticsMapper(14) while preserving
            // order.
            Flowable logMessages = playerListener.logSubject.toFlowable(BackpressureStrategy.LATEST).concatMap(new TvDiagnosticsMapper(14));
            // This unit and the computation scheduler are reused for timeInterval here, and for
            // the one-second ticks and timestamps further down.
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();
            if (unit == null) {
                throw new NullPointerException("unit is null");
            }
            if (scheduler == null) {
                throw new NullPointerException("scheduler is null");
            }
            // timeInterval pairs each log item with the milliseconds since the previous one, or
            // since subscription for the first. Example: items at 100 ms and 450 ms after
            // subscribing arrive with intervals 100 and 350.
            Flowable bufferedLogs = logMessages.timeInterval(unit, scheduler);
            TvDiagnosticsMapper logBatchMapper = new TvDiagnosticsMapper(15);
            // A delay with a selector holds each timed item until the Publisher that
            // logBatchMapper returns for it signals. The item is then mapped by
            // TvDiagnosticsMapper(16) and passed through LogHistory.
            Flowable logText = bufferedLogs.delay(logBatchMapper)
                    .map(new TvDiagnosticsMapper(16))
                    .map(new DebugOverlayViewModel.LogHistory());
            Action emptyAction = Functions.EMPTY_ACTION;
            // Each text stream from here on has the same shape: errors go to errorConsumer, the
            // stream is retried, and one subscriber feeds one view-model field. That subscriber is
            // then passed to frameStats.
            Flowable logTextEach = logText.doOnError(errorConsumer);
            Flowable logTextSafe = logTextEach.retry();
            // vm.deviceName is a PublishSubject, so, unlike the BehaviorSubject fields below, it
            // replays nothing to observers that subscribe after a value was sent.
            PublishSubject<String> deviceName = vm.deviceName;
            TextSink deviceNameConsumer = new TextSink(deviceName, 0);
            Disposable deviceNameSubscriber = logTextSafe.subscribe(deviceNameConsumer, emptyConsumer);
            frameStats.add(deviceNameSubscriber);

            Flowable playerState = playerListener.playerState.toFlowable(BackpressureStrategy.LATEST);
            Flowable decoderStats = playerListener.decoderStats.toFlowable(BackpressureStrategy.LATEST);
            DebugInfoFormatter videoInfoFormatter = new DebugInfoFormatter(vm, 0);
            // After playerState and decoderStats have each emitted once, every new value from
            // either one produces a new formatted text.
            Flowable videoInfoText = Flowable.combineLatest(playerState, decoderStats, videoInfoFormatter);
            Flowable videoInfoEach = videoInfoText.doOnError(errorConsumer);
            Flowable videoInfoSafe = videoInfoEach.retry();
            PublishSubject<CharSequence> videoInfo = vm.videoInfo;
            TextSink videoInfoConsumer = new TextSink(videoInfo, 1);
            Disposable videoInfoSubscriber = videoInfoSafe.subscribe(videoInfoConsumer, emptyConsumer);
            frameStats.add(videoInfoSubscriber);

            Flowable seekEvents = playerListener.pendingCount.toFlowable(BackpressureStrategy.LATEST);
            Flowable positionStream = playerListener.isLoading.toFlowable(BackpressureStrategy.LATEST);
            Flowable volume = playerListener.volume.toFlowable(BackpressureStrategy.LATEST);
            Flowable bufferedRange = playerListener.isRendering.toFlowable(BackpressureStrategy.LATEST);
            Flowable isRebuffering = playerListener.isRebuffering.toFlowable(BackpressureStrategy.LATEST);
            DispatchAdapter playerTextCombiner = new DispatchAdapter(18);
            // All five sources must emit before playerText produces anything. After that, any one
            // changing re-runs playerTextCombiner with the latest five values.
            Flowable playerText = Flowable.combineLatest(
                    seekEvents, positionStream, volume, bufferedRange, isRebuffering, playerTextCombiner);
            // A new list is made on each bind call and handed to CallbackDispatcher. Whatever it
            // holds lasts only as long as this subscription and is not shared with earlier binds.
            ArrayList list = new ArrayList<>(4);
            Flowable errorTracking = Flowable.combineLatest(
                    playerListener.playbackStatus.toFlowable(BackpressureStrategy.LATEST),
                    playerListener.bufferedRange.toFlowable(BackpressureStrategy.LATEST),
                    playerListener.lastPositionMs.toFlowable(BackpressureStrategy.LATEST),
                    new CallbackDispatcher(list, 12));
            TvDiagnosticsMapper positionMapper = new TvDiagnosticsMapper(18);
            // positionStream is used directly as a Flowable, without the backpressure conversion
            // applied to the relays around it.
            Flowable positionText = playerListener.positionStream.map(positionMapper);
            StatusFormatter errorFormatter = new StatusFormatter(vm, 2);
            BehaviorRelay playbackError = playerListener.playbackError;
            // playbackError is a BehaviorRelay, so a value it already holds is formatted right
            // away on subscription.
            Flowable errorText = playbackError.map(errorFormatter).toFlowable(BackpressureStrategy.LATEST);
            DispatchAdapter playerLinesCombiner = new DispatchAdapter(17);
            if (playerText == null) {
                throw new NullPointerException("source1 is null");
            }
            if (errorTracking == null) {
                throw new NullPointerException("source2 is null");
            }
            // playerText and errorTracking are themselves combined streams, so nothing reaches
            // playerLines until all ten underlying sources have emitted. These are five for
            // playerText, three for errorTracking, plus positionStream and playbackError.
            Flowable playerLinesText = Flowable.combineLatest(
                    playerText, errorTracking, positionText, errorText, playerLinesCombiner);
            Flowable playerLinesEach = playerLinesText.doOnError(errorConsumer);
            Flowable playerLinesSafe = playerLinesEach.retry();
            BehaviorSubject<CharSequence> playerLines = vm.playerLines;
            TextSink playerLinesConsumer = new TextSink(playerLines, 3);
            Disposable playerLinesSubscriber = playerLinesSafe.subscribe(playerLinesConsumer, emptyConsumer);
            frameStats.add(playerLinesSubscriber);

            // Media
            DebugInfoFormatter mediaFormatter = new DebugInfoFormatter(vm, 3);
            BehaviorRelay<String> mediaId = playerListener.mediaId;
            BehaviorRelay<Boolean> isPlayWhenReady = playerListener.isPlayWhenReady;
            // The four inputs are combined as Observables and converted to a Flowable only
            // afterwards, keeping just the latest text under backpressure.
            Flowable mediaText = Observable.combineLatest(playerListener.mimeType, playerListener.isSuppressed,
                    mediaId, isPlayWhenReady, mediaFormatter).toFlowable(BackpressureStrategy.LATEST);
            Flowable mediaEach = mediaText.doOnError(errorConsumer);
            Flowable mediaSafe = mediaEach.retry();
            BehaviorSubject<CharSequence> mediaLines = vm.mediaLines;
            TextSink mediaConsumer = new TextSink(mediaLines, 4);
            Disposable mediaSubscriber = mediaSafe.subscribe(mediaConsumer, emptyConsumer);
            frameStats.add(mediaSubscriber);

            // Each mediaFormat value is formatted on its own by TvDiagnosticsMapper(17), so a new
            // format text appears on every emission.
            Flowable formatText = playerListener.mediaFormat.toFlowable(BackpressureStrategy.LATEST).map(new TvDiagnosticsMapper(17));
            Flowable formatEach = formatText.doOnError(errorConsumer);
            Flowable formatSafe = formatEach.retry();
            BehaviorSubject<CharSequence> formatLines = vm.formatLines;
            TextSink formatConsumer = new TextSink(formatLines, 5);
            Disposable formatSubscriber = formatSafe.subscribe(formatConsumer, emptyConsumer);
            frameStats.add(formatSubscriber);

            Flowable playbackSpeed = playerListener.playbackSpeed.toFlowable(BackpressureStrategy.LATEST);
            // distinctUntilChanged drops consecutive repeats before formatting. Example: values
            // 1.0, 1.0, 1.5 run the formatter twice.
            Flowable speedText = playbackSpeed.distinctUntilChanged().map(new StatusFormatter(vm, 0));
            Flowable speedEach = speedText.doOnError(errorConsumer);
            Flowable speedSafe = speedEach.retry();
            BehaviorSubject<CharSequence> speedLines = vm.speedLines;
            TextSink speedConsumer = new TextSink(speedLines, 6);
            // Unlike the subscribers above, the speed and render subscribers pass errorConsumer as
            // the error consumer of subscribe instead of emptyConsumer.
            Disposable speedSubscriber = speedSafe.subscribe(speedConsumer, errorConsumer);
            frameStats.add(speedSubscriber);

            Flowable renderStats = playerListener.positionReporter;
            // The same consecutive-duplicate filter is applied to positionReporter, before
            // StatusFormatter(vm, 1) runs.
            Flowable renderText = renderStats.distinctUntilChanged().map(new StatusFormatter(vm, 1));
            Flowable renderEach = renderText.doOnError(errorConsumer);
            Flowable renderSafe = renderEach.retry();
            BehaviorSubject<CharSequence> renderLines = vm.renderLines;
            TextSink renderConsumer = new TextSink(renderLines, 7);
            Disposable renderSubscriber = renderSafe.subscribe(renderConsumer, errorConsumer);
            frameStats.add(renderSubscriber);

            // Refreshed once per second
            Observable ticks = Observable.interval(1000L, 1000L, unit, scheduler);
            // seekEvents is a PublishRelay and does not replay. summaryText therefore stays silent
            // until the first seek event after this subscription, even while ticks keep arriving.
            PublishRelay resetEvents = playerListener.seekEvents;
            // The summary text combines the one-second ticks with resetEvents timestamped with the
            // same unit and scheduler, and is formatted by DebugInfoFormatter mode 1.
            Observable summaryText = Observable.combineLatest(ticks, resetEvents.timestamp(unit, scheduler), new DebugInfoFormatter(vm, 1)).distinctUntilChanged();
            Observable summarySafe = summaryText.doOnError(errorConsumer).retry();
            BehaviorSubject<CharSequence> summaryLines = vm.summaryLines;
            // This subscription passes an onComplete action as well, unlike the two-consumer
            // subscriptions above. It still goes to frameStats.
            frameStats.add(summarySafe.subscribe(new TextSink(summaryLines, 8), errorConsumer, emptyAction));
        }
    }

    /**
     * Feeds the time-shift state text into vm.volumeLines. clear() is called on playerStats, not
     * frameStats, so this call and bind each act only on their own holder.
     */
    public final void bindTimeShift(TimeShiftController timeShiftController) {
        final DebugOverlayViewModel vm = viewModel;
        // vm.playerStats holds only this method's subscription. Clearing it first means a repeated
        // call replaces the previous time-shift stream.
        final CompositeDisposable playerStats = vm.playerStats;
        playerStats.clear();
        // A separate CallbackRouter, built with 26 rather than the 25 used in bind, receives this
        // stream's errors.
        final CallbackRouter errorConsumer = new CallbackRouter(26);
        final Consumer<Object> emptyConsumer = Functions.emptyConsumer();
        final Observable timeShiftText;

        if (timeShiftController == null) {
            // Without a controller, volumeLines receives one empty string and the stream then
            // completes. That completion runs the CallbackRunnable action passed below.
            timeShiftText = Observable.just("");
        } else {
            // Precondition: a non-null controller requires BuildFlags.timeShiftApiAvailable.
            // Otherwise this throws after playerStats.clear() has already run and before anything
            // new is subscribed.
            if (!BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
                throw new IllegalStateException("Time-shift API is not available");
            }
            // Each of the three subjects is deduplicated before combining. combineLatest waits
            // until paused state, buffered duration and buffered size have all emitted once.
            Observable timeShiftState = Observable.combineLatest(
                    timeShiftController.pausedSubject.distinctUntilChanged(),
                    timeShiftController.bufferedDurationSubject.distinctUntilChanged(),
                    timeShiftController.bufferedSizeSubject.distinctUntilChanged(),
                    new DispatchAdapter(19));
            // retry() resubscribes after each error, so in this branch the completion action below
            // runs only once the combined stream itself completes.
            timeShiftText = timeShiftState.doOnError(errorConsumer).retry();
        }

        BehaviorSubject<CharSequence> volumeLines = vm.volumeLines;
        // The error consumer given to subscribe here also receives errors thrown inside the
        // TextSink, which retry() upstream cannot catch.
        playerStats.add(timeShiftText.subscribe(new TextSink(volumeLines, 9), errorConsumer, new CallbackRunnable(vm, 6)));
    }
}
