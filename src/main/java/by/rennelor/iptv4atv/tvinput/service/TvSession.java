/*
 * Runs one TV input session. The constructor connects memory-trim, tuning, volume,
 * publisher-toggle and channel-request streams to CompositeDisposables and registers player and
 * session listeners. Player callbacks report playback to the system through mediaListener and to
 * the TvSessionTracker statistics. onMediaInfoChanged, onTracksChanged, onPlayingChanged,
 * onFirstFrameRendered and onBufferingChanged move the tracker's playback session through numbered
 * states and decide when video is reported available or unavailable. Player, track and overlay
 * errors become SessionErrorValue items on eventBus. release undoes the constructor's wiring in a
 * fixed order, after which the session must not be used again.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.content.Context;
import android.media.tv.TvTrackInfo;
import android.os.Build;
import android.util.SparseArray;

import analytics.Analytics;

import audio.VolumeMonitor;

import device.BuildFlags;

import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidOverlayDimensionsException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedAudioException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedTracksException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.UnsupportedVideoException;
import by.rennelor.iptv4atv.tvinput.service.messages.ChannelRequest;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;
import by.rennelor.mem.MemoryTrimEvents;
import by.rennelor.soltedor.R;

import app.catchup.CatchupRecPublisher;

import app.settings.DebugPrefs;

import app.error.ErrorMessage;
import app.error.ErrorMessageImpl;

import app.errors.PlaybackErrorMapper;

import app.events.Audio;
import app.events.PlaybackInfo;
import app.events.PlaybackRecover;
import app.events.ScreenView;
import app.events.StreamInfo;
import app.events.Subtitles;
import app.events.TvSessionStopped;
import app.events.WatchingTv;

import leaks.LeakWatcher;

import app.memory.TrimLevel;
import app.memory.TrimLevelSource;

import app.debugview.NotificationsController;
import app.debugview.ReportLevel;
import app.debugview.DebugViewController;

import app.playback.MediaSourceInfo;
import app.playback.PlaybackSelection2;
import app.playback.PlayerController;
import app.playback.RecoverPlan;
import app.playback.TrackGroup;
import app.playback.TrackInfo;
import app.playback.PlaybackTracks;

import app.analytics3.MultiActionConsumer;

import rxutil.ErrorHandlers;

import app.session.SessionError;
import app.session.TvInputErrorHandler;
import app.session.PlaybackAffectHandler;
import app.session.SessionErrorValue;

import stream.StreamTypeUtils;

import app.util.Stopwatch;

import app.toast.ToastStyle;

import perf.PerfTracer;

import app.functions2.SwitchFunction;

import tuning.TuningInfo;

import app.tvcontent.BrowsableChannel;

import app.tvinput.BaseOverlayService;
import tvinput.BasePlayerSession;
import tvinput.BaseTvSession;
import app.tvinput.ChannelTuner;
import app.tvinput.ContentRatingChecker;
import app.tvinput.EpgInfoPublisher;
import app.tvinput.PlaybackCallbacks;
import app.tvinput.RecentChannelsPublisher;
import app.tvinput.ProgramsTable;
import app.tvinput.ServiceToggleConsumer;
import app.tvinput.ContentBlockedTask;
import tvinput.ReferenceUpdater;
import app.tvinput.SessionEventHandler;
import app.tvinput.DispatchAdapter;
import app.tvinput.SessionIdCallable;
import app.tvinput.TvDiagnosticsMapper;
import app.tvinput.SessionPlaybackPosition;
import app.tvinput.GuideStore;
import app.tvinput.VolumeModeMapper;
import app.tvinput.TrimmerEventConsumer;
import tvinput.TunedEvent;
import tvinput.TuningEvent;
import app.tvinput.SwitchingCallback;
import app.tvinput.DebugMessageConsumer;
import tvinput.VolumeTracker;

import app.playback.TimeFormat;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import com.squareup.moshi.JsonAdapter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormat;

import org.slf4j.Logger;

public final class TvSession extends BaseOverlayService implements TvTracksManager.TrackSelectionListener {

    /**
     * The three publisher fields are volatile because each release method reads them once without
     * the lock, then reads them again under synchronized(this) before clearing them; null means no
     * publisher is running.
     */
    public volatile EpgInfoPublisher epgInfoPublisher;
    public volatile CatchupRecPublisher catchupPublisher;
    public volatile RecentChannelsPublisher previewsPublisher;

    /**
     * Track lists and selected ids per TvTrackInfo type; it may be null, which
     * onInvalidOverlayDimensions checks, and release asserts it is null by the end.
     */
    public TvTracksManager tracksManager;

    /**
     * Holds the subscriptions made in the constructor; release clears it first, so no event
     * handlers run during the rest of the teardown.
     */
    public final CompositeDisposable subscriptions2 = new CompositeDisposable();

    /**
     * Index of the last subtitle track requested through selectTrack, in the list order used by
     * findTrackIndex; -1 means none or not found.
     */
    public int subtitleTrackIndex = -1;

    /**
     * Registered as a player listener in the constructor and removed in release, which also clears
     * its subscriptions.
     */
    public final ContentRatingChecker exoPlayerHolder;

    /**
     * Memory-trim state for this session: its subscriptions, trim subscriptions and perf trace are
     * set up by the constructor and cleared by release.
     */
    public final TvSessionMemoryTrimmer sessionComponents;

    public final NotificationsController toastNotifier;

    public final ProgramsTable<BrowsableChannel> channelRepository;

    /**
     * Tracks tuning, buffering, watching and error statistics; every callback below checks it for
     * null before use.
     */
    public final TvSessionTracker performanceTracker;

    /**
     * Registered as a playback listener on the player controller; release removes it and fails if
     * the removal finds nothing.
     */
    public final SessionPlaybackPosition playbackPosition;

    /** The stream volume, ringer mode and voice audio mode the session follows. */
    public final VolumeTracker volumeTracker;

    /**
     * Only builds and subscribes; nothing plays here. Each subscription made here is owned by
     * subscriptions2, tvSessionComponents.subscriptions or trimSubscriptions, and release clears
     * all three.
     */
    public TvSession(IptvTvInputService service,
                     ChannelTuner channelTuner,
                     BehaviorRelay<TimeShiftConfig> timeShiftConfigProvider,
                     BehaviorRelay<EpgInfoPublisherConfig> epgInfoPublisherConfig,
                     BehaviorRelay<PreviewsConfig> previewsConfigProvider,
                     TvSessionMemoryTrimmer tvSessionComponents,
                     NotificationsController toastNotifier,
                     ProgramsTable<BrowsableChannel> channelRepository,
                     BehaviorRelay<Boolean> recordingAvailableProvider,
                     PublishRelay<SessionError> sessionErrorObservable,
                     GuideStore stateRelay,
                     Logger overlayLogger) {

        super(service, channelTuner, timeShiftConfigProvider, recordingAvailableProvider,
                sessionErrorObservable, stateRelay, overlayLogger);

        final Context appContext = service.getApplicationContext();
        // The checker gets the session and a ContentBlockedTask bound to it, so content it blocks
        // is handled through this session.
        exoPlayerHolder = new ContentRatingChecker(appContext, this, new ContentBlockedTask(this));

        this.sessionComponents = tvSessionComponents;
        this.toastNotifier = toastNotifier;
        this.channelRepository = channelRepository;

        performanceTracker = new TvSessionTracker(appContext, perfTrace);
        playbackPosition = new SessionPlaybackPosition(this.channelTuner, this, channelRepository, this.eventBus);

        addPlaybackCallbacks(new PlaybackCallbacks(this));

        // start memory trimming for this session
        final SessionEventHandler onMemoryTrim = new SessionEventHandler(this, 0);
        // Only one session may own the trimmer's perf trace at a time; release stops it and sets
        // metrics back to null, so building a second session before the first is released fails
        // here.
        Preconditions.checkState(tvSessionComponents.metrics == null);
        tvSessionComponents.metrics = Analytics.perfTracer().startTrace(R.string.fb_perf_session_memory_trimmer);
        JsonAdapter configAdapter = tvSessionComponents.moshi.adapter(TvSessionMemoryTrimmerConfig.class);
        // share() lets the config tracker below and the trim-level mapping observe one upstream
        // remote-config subscription instead of two, both on the computation scheduler.
        Observable trimConfigs = tvSessionComponents.remoteConfig
                .observeValue(configAdapter, "cfg_memory_trim_tv_session")
                .subscribeOn(Schedulers.computation())
                .share();
        // Each config is mapped to a trim level and repeated levels are dropped, so
        // MemoryTrimEvents only sees actual level changes.
        Observable trimLevels = trimConfigs.map(new TvDiagnosticsMapper(2)).distinctUntilChanged();
        final Logger trimmerLog = TvSessionMemoryTrimmer.LOG;
        final TrimLevelSource trimLevelSource = tvSessionComponents.trimLevelSource;
        MemoryTrimEvents trimLevelTracker = new MemoryTrimEvents(trimLevelSource, trimLevels, trimmerLog);
        // Holds the latest trim config from trimConfigs. SwitchFunction reads it to decide which
        // trims reach onMemoryTrim.
        AtomicReference reference = new AtomicReference<>(null);
        // switchMap drops the inner work of an earlier trim when a newer one arrives, and the
        // handler runs on the main thread; both failures are only logged, which ends that
        // subscription.
        tvSessionComponents.subscriptions.addAll(new Disposable[]{
                trimConfigs.subscribe(new ReferenceUpdater(reference, 0),
                        ErrorHandlers.log(trimmerLog, "config tracker", null), Functions.EMPTY_ACTION),
                trimLevelTracker.memoryTrims.hide()
                        .switchMap(new SwitchFunction(7, tvSessionComponents, reference))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onMemoryTrim, ErrorHandlers.log(trimmerLog, "memory trims", null), Functions.EMPTY_ACTION)
        });

        CompositeDisposable trimSubscriptions = tvSessionComponents.trimSubscriptions;
        // Cleared before adding so subscriptions left from an earlier session on the same trimmer
        // components do not keep running next to the new ones.
        trimSubscriptions.clear();
        TrimLevel[] levels = TrimLevel.values();
        // Maps each TrimLevel value to a trace name built from the prefix string and the level's
        // name; MultiActionConsumer looks names up by the numeric value, not the enum.
        SparseArray<String> trimNames = new SparseArray<>(levels.length);
        for (TrimLevel level : levels) {
            trimNames.put(level.value, tvSessionComponents.context.getString(
                    R.string.fb_perf_session_memory_trimmer_trim_prefix, level.toString()));
        }
        trimSubscriptions.add(trimLevelSource.getTrimLevels()
                .subscribe(new MultiActionConsumer(6, tvSessionComponents, trimNames),
                        ErrorHandlers.log(trimmerLog, "memory trims", null), Functions.EMPTY_ACTION));
        trimSubscriptions.add(trimLevelSource.getConfigurationChanges()
                .subscribe(new TrimmerEventConsumer(tvSessionComponents, 0),
                        ErrorHandlers.log(trimmerLog, "cfg changes", null), Functions.EMPTY_ACTION));

        // Both registrations here are undone in release, and release checks that playerListeners
        // and sessionListeners end up empty.
        BaseTvSession.addListener(exoPlayerHolder, playerListeners);
        addFilter(this.channelTuner);

        // report each session error
        subscriptions2.addAll(new Disposable[]{this.eventBus.subscribe(new PlaybackAffectHandler(this))});
        if (performanceTracker != null) {
            subscriptions2.add(this.eventBus.subscribe(new TvInputErrorHandler(performanceTracker)));
        }

        // Tuning and tuned events from the channel tuner go to two SessionEventHandler modes; a
        // failure is logged and stops that stream.
        subscriptions2.add(
                this.channelTuner.events.ofType(TuningEvent.class)
                        .subscribe(new SessionEventHandler(this, 2), ErrorHandlers.log(overlayLogger, "tuning", null), Functions.EMPTY_ACTION)
        );
        subscriptions2.add(
                this.channelTuner.events.ofType(TunedEvent.class)
                        .subscribe(new SessionEventHandler(this, 3), ErrorHandlers.log(overlayLogger, "tuned", null), Functions.EMPTY_ACTION)
        );

        VolumeMonitor volumeMonitor = new VolumeMonitor(appContext);
        // The session is added to sessionListeners before VolumeTracker is built; release removes
        // the tracker from the same list through its session field.
        BaseTvSession.addListener(this, sessionListeners);
        volumeTracker = new VolumeTracker(volumeMonitor, this);
        // The flag is shared by every call of the SwitchingCallback, so it keeps its value across
        // audio mode changes until the subscription ends.
        AtomicBoolean voiceSwitched = new AtomicBoolean(false);
        // switchMapMaybe below drops the pending mapping when a newer audio mode arrives, so only
        // the latest mode reaches the callback.
        Observable audioModes = volumeTracker.audioModes.filter(new DispatchAdapter(6));
        subscriptions2.add(
                audioModes.switchMapMaybe(new VolumeModeMapper(this, 0))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SwitchingCallback(0, this, voiceSwitched, volumeMonitor),
                                ErrorHandlers.log(logger, "Volume voice switch workaround", null), Functions.EMPTY_ACTION)
        );

        Observable volumeChanges = Analytics.instance.component.getUiPrefs().volumeNotifications.asObservable();
        // doOnNext runs its handler for each preference value before switchMap replaces any
        // earlier inner stream with one for the new value.
        Observable volumeUpdates = volumeChanges.doOnNext(new SessionEventHandler(this, 4))
                .switchMap(new VolumeModeMapper(this, 1))
                .observeOn(AndroidSchedulers.mainThread());
        subscriptions2.add(
                volumeUpdates.subscribe(new DebugMessageConsumer(this.toastNotifier, 0),
                        ErrorHandlers.log(logger, "Volume notifications", null), Functions.EMPTY_ACTION)
        );

        DebugPrefs epgSources = Analytics.instance.component.getDebugPrefs();
        Observable channelChanges = epgSources.mediaInfoForChannelsDisable.asObservable().subscribeOn(Schedulers.io());
        Observable programChanges = epgSources.mediaInfoForProgramsDisable.asObservable().subscribeOn(Schedulers.io());
        Observable epgConfigA = epgInfoPublisherConfig.map(new TvDiagnosticsMapper(6));
        // combineLatest emits nothing until both debug preferences and both config mappings have
        // produced a value; after that any change re-emits the combined value, and
        // distinctUntilChanged keeps the toggle consumer from acting twice on the same result.
        subscriptions2.add(
                Observable.combineLatest(channelChanges, programChanges, epgConfigA,
                                epgInfoPublisherConfig.map(new TvDiagnosticsMapper(7)), new DispatchAdapter(7))
                        .distinctUntilChanged()
                        .subscribe(new ServiceToggleConsumer(this, epgInfoPublisherConfig, 1),
                                ErrorHandlers.log(logger, "Epg info publisher", null), Functions.EMPTY_ACTION)
        );

        // The catchup publisher toggle exists only when the build flag is set;
        // releaseCatchupPublisher throws if a publisher is found while the flag is off.
        if (BuildFlags.RECORDINGS_API) {
            subscriptions2.add(
                    timeShiftConfigProvider.map(new TvDiagnosticsMapper(4))
                            .distinctUntilChanged()
                            .subscribe(new ServiceToggleConsumer(this, timeShiftConfigProvider, 0),
                                    ErrorHandlers.log(logger, "Catchup recordings publisher", null), Functions.EMPTY_ACTION)
            );
        }

        // Same pattern for the previews publisher, guarded by its own build flag and released by
        // releasePreviewsPublisher.
        if (BuildFlags.SUPPORTS_PREVIEWS) {
            subscriptions2.add(
                    previewsConfigProvider.map(new TvDiagnosticsMapper(8))
                            .distinctUntilChanged()
                            .subscribe(new ServiceToggleConsumer(this, previewsConfigProvider, 2),
                                    ErrorHandlers.log(logger, "Recent channels previews publisher", null), Functions.EMPTY_ACTION)
            );
        }

        // repeat(Long.MAX_VALUE) resubscribes the requester each time it completes, so the session
        // keeps answering channel requests; an error ends the loop and is only logged.
        subscriptions2.add(
                Messages.newRequester(getService(), new ChannelRequest(new SessionIdCallable(this)))
                        .repeat(Long.MAX_VALUE)
                        .subscribe(Functions.emptyConsumer(), ErrorHandlers.log(logger, "Listener for session.channel.get", null), Functions.EMPTY_ACTION)
        );

        subscriptions2.add(
                Observable.empty().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SessionEventHandler(this, 1), Functions.emptyConsumer(), Functions.EMPTY_ACTION)
        );

        final Context context = getService();
        // Logs a screen view for the session using the localized screen name and class strings.
        traceFactory.dispatch(ScreenView.create(
                context.getString(R.string.fb_screen_name_tv_session),
                context.getString(R.string.fb_screen_class_tv_session)));

        overlayLogger.debug("Created");
    }

    @Override
    public final void onPlayerError(Throwable playerError, RecoverPlan recoverPlan) {
        // Error type: 3 when there is no recover plan, 2 when the plan is user-facing, 1
        // otherwise. Example: a plan with isUserFacing() false gives 1, and critRecFdb below gives
        // 1.
        final int errTypeFdb =
                (recoverPlan == null)
                        ? 3
                        : recoverPlan.isUserFacing()
                            ? 2
                            : 1;

        // Fourth value of the error event: 4 when nothing will be recovered, 1 when a plan exists.
        int critRecFdb = (recoverPlan == null) ? 4 : 1;

        ErrorMessage.Builder errMsg = PlaybackErrorMapper.toErrorInfo(getService(), playerError);
        eventBus.accept(new SessionErrorValue(playerError, errMsg, errTypeFdb, critRecFdb));

        if (recoverPlan != null && recoverPlan.isUserFacing()) {
            toastNotifier.showRecovery(recoverPlan);

            if (performanceTracker != null) {
                String tag = performanceTracker.currentStateName();
                TvSessionTracker.LOG.trace("{}] onRecovering", tag);
                performanceTracker.statsReporter.metrics.incrementMetric(R.string.fb_perf_tv_session_recovers);
                if (recoverPlan.isUserFacing()) {
                    String reason = recoverPlan.getError().getClass().getSimpleName();
                    // The event carries only the simple class name of the plan's error as the
                    // recover reason.
                    performanceTracker.events.onNext(new PlaybackRecover(reason));
                }
            }
        }
    }

    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            reportMediaAvailability();
        }

        if (performanceTracker != null &&
                isPlaying) {
            String tag = performanceTracker.currentStateName();
            Logger log = TvSessionTracker.LOG;
            log.trace("{}] onPlayerReady() called.", tag);
            TvSessionTracker.PlaybackSession session = performanceTracker.session;
            if (session == null) {
                log.warn("No active session. Ignore.");
            } else if (session.audioOnly) {
                performanceTracker.markWatching();
            }
        }
    }

    @Override
    public final void onFirstFrameRendered() {
        dimensionsTracker.onFirstFrame();

        checkOverlayDimensions(false);

        if (performanceTracker != null) {
            String tag = performanceTracker.currentStateName();
            Logger log = TvSessionTracker.LOG;
            log.trace("{}] onPlayerFirstFrameRendered() called.", tag);
            if (performanceTracker.session == null) {
                log.warn("No active session. Ignore.");
            } else {
                performanceTracker.markWatching();
            }
        }

        // hide toasts left from the previous playback attempts
        for (String tag : NotificationsController.toastTags) {
            toastNotifier.toastQueue.cancelByTag(tag);
        }
        reportMediaAvailability();
    }

    @Override
    public final void onInvalidOverlayDimensions(InvalidOverlayDimensionsException cause) {
        if (cause != null) {
            reportError(cause, 1, true);
        }

        if (tracksManager == null) {
            logger.warn("No active tracks' manager. Scale will be set when playback starts");
            return;
        }

        logger.trace("Updating player settings for tracks manager and layout controller");
        // The aspect ratio comes from the current overlay size; when no tracks manager exists the
        // scale is applied later, when playback starts.
        tracksManager.setAspectRatio(getOverlayAspectRatio());
    }

    /**
     * Returns the position of the track with this id in the manager's list for the type, or -1 for
     * a null id, a missing list or no match. The manager must exist, else checkState throws.
     * Example: list [absent, id "a", id "b"] and id "b" gives 2.
     */
    public final int findTrackIndex(int trackType, String trackId) {
        Preconditions.checkState(tracksManager != null);
        if (trackId != null) {
            TvTracksManager manager = tracksManager;
            Preconditions.checkNotNull(trackId);
            List<Optional<TvTrackInfo>> tracks = manager.trackLists[trackType];
            if (tracks != null) {
                int size = tracks.size();
                for (int i = 0; i != size; i++) {
                    Optional<TvTrackInfo> track = tracks.get(i);
                    // Only entries passing isPresent() are compared, but the returned index still counts
                    // every entry in the list.
                    if (track.isPresent() && track.get().getId().equals(trackId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public final boolean selectTrack(int trackType, String trackId) {
        // For subtitles the requested index is compared with the stored one: the same index
        // returns true at once without asking the player; a different index is stored before the
        // player is asked, even if that selection then fails.
        if (this.playerController != null) {
            final int newIndex = findTrackIndex(trackType, trackId);
            switch (trackType) {
                case TvTrackInfo.TYPE_SUBTITLE: {
                    if (subtitleTrackIndex == newIndex) {
                        logger.warn("Subtitles track ({}) is selected already. Ignore", trackId);
                        return true;
                    } else {
                        subtitleTrackIndex = newIndex;
                    }
                }
            }
        }

        PlayerController player = this.playerController;
        if (player == null) {
            logger.warn("No active player controller. Ignore tracks selection.");
        } else {
            final int newIndex = findTrackIndex(trackType, trackId);
            // The track type is turned into a renderer index; the result is true only when the
            // player accepts the selection, and only then is the system told which track is
            // selected.
            if (player.selectTrack(checks.Assertions.rendererIndex(trackType), newIndex, -1)) {
                mediaListener.notifyTrackSelected(trackType, trackId);
                return true;
            }
        }
        // False when there is no player controller or the player rejected the selection.
        return false;
    }

    /**
     * Decides what to tell the system about video, checked in order: buffering while playing
     * reports reason 3; with video tracks, availability waits for both the first rendered frame
     * and a selected video id; with only audio, API 23 and later get reason 4 and older versions
     * are told video is available; with neither, only a warning is logged.
     */
    public final void reportMediaAvailability() {
        PlayerController player = this.playerController;
        if (player != null && player.buffering && player.playing) {
            reportVideoUnavailable(3);
            return;
        }
        if (tracksManager.hasTracks(TvTrackInfo.TYPE_VIDEO)) {
            PlayerController current = this.playerController;
            if (current == null ||
                    !current.renderedFirstFrame) {
                logger.debug("Keep waiting for first video frame");
                return;
            }

            if (tracksManager.selectedIds[TvTrackInfo.TYPE_VIDEO] == null) {
                logger.debug("Keep waiting for video track selection");
                return;
            }
            mediaListener.notifyVideoAvailable();
        } else if (tracksManager.hasTracks(TvTrackInfo.TYPE_AUDIO)) {
            if (Build.VERSION.SDK_INT >= 23) {
                reportVideoUnavailable(4);
            } else {
                mediaListener.notifyVideoAvailable();
            }
        } else {
            logger.warn("No video or audio tracks to report media availability");
        }
    }

    @Override
    public final void notifyTracksChanged(List<TvTrackInfo> trackGroups) {
        mediaListener.notifyTracksChanged(trackGroups);
    }

    @Override
    public final void notifyTrackSelected(int type, String selectedTrackId) {
        mediaListener.notifyTrackSelected(type, selectedTrackId);
    }

    /**
     * Restarts playback after a session error that RecoverController planned to recover from
     * (reason 3). An error it made no plan for (reason 0: its attempts are used up, the error is
     * not recoverable, or the prepare failed) ends playback there. Meanwhile the system is told
     * that video is unavailable for the given reason (TvInputManager.VIDEO_UNAVAILABLE_REASON_*).
     */
    @Override
    public final void restartPlayback(int reason) {
        // Short-circuit order matters: reason 0 reports at once without restarting, while any
        // other reason restarts first and reports only when restartPlayback() returns true.
        if (reason == 0 || restartPlayback()) {
            reportVideoUnavailable(reason);
        }
    }

    /**
     * Publishes the error with a message built from the exception; the fourth value is 2 when
     * analytics should be skipped and 3 otherwise.
     */
    public final void reportError(Exception cause, int type, boolean skipAnalytics) {
        ErrorMessage.Builder errMsg = PlaybackErrorMapper.toErrorInfo(getService(), cause);
        eventBus.accept(new SessionErrorValue(
                cause,
                errMsg,
                type,
                skipAnalytics ? 2 : 3
        ));
    }

    /**
     * The unlocked check skips the lock when nothing is running; the check under the lock makes
     * sure only one caller clears subscriptions, stops the trace and nulls the field.
     */
    public final void releaseCatchupPublisher() {
        if (catchupPublisher != null) {
            synchronized (this) {
                CatchupRecPublisher publisher = catchupPublisher;
                if (publisher != null) {
                    if (!BuildFlags.RECORDINGS_API) {
                        throw new IllegalStateException("Api 24 is required");
                    }
                    CatchupRecPublisher.LOG.debug("Releasing");
                    publisher.subscriptions.clear();
                    publisher.publishTrace.stop();
                    catchupPublisher = null;
                }
            }
        }
    }

    @Override
    public final void release() {
        if (service == null) {
            logger.warn("Already released. Ignore.");
            return;
        }

        logger.trace("Releasing session");
        subscriptions2.clear();

        removeFilter(channelTuner);
        BaseTvSession.removeListener(exoPlayerHolder, playerListeners);
        exoPlayerHolder.subscriptions.clear();

        if (performanceTracker != null) {
            if (performanceTracker.session != null) {
                // An open playback session is closed first so its numbers are included in the
                // totals read below.
                performanceTracker.closePlaybackSession();
            }
            TvSessionTracker.SessionStats stats = performanceTracker.statsReporter;
            Stopwatch duration = stats.started;
            duration.stop();
            long durationMs = duration.elapsedMillis();
            PerfTracer.PerfTrace counters = stats.metrics;
            // The counters are read from the tracker's perf trace and cast to int for the
            // stopped-session event.
            int tuned = (int) counters.getMetric(R.string.fb_perf_tv_session_tune);
            int watched = (int) counters.getMetric(R.string.fb_perf_tv_session_watched);
            int buffering = (int) counters.getMetric(R.string.fb_perf_tv_session_buffering);
            int loadRetries = (int) counters.getMetric(R.string.fb_perf_tv_session_load_retries);
            int errors = (int) counters.getMetric(R.string.fb_perf_tv_session_errors);
            int recovers = (int) counters.getMetric(R.string.fb_perf_tv_session_recovers);
            // Each bit marks one of the seven event fields, from 1 for durationMs to 0x40 for
            // recovers; ORing all seven gives 127, and the check lists the names of any field
            // whose bit is clear.
            byte setFields = (byte) ((byte) ((byte) ((byte) ((byte) ((byte) ((byte) 1 | 2) | 4) | 8) | 0x10) | 0x20) | 0x40);
            if (setFields != 127) {
                StringBuilder builder = new StringBuilder();
                if ((setFields & 1) == 0) {
                    builder.append(" durationMs");
                }
                if ((setFields & 2) == 0) {
                    builder.append(" tuned");
                }
                if ((setFields & 4) == 0) {
                    builder.append(" watched");
                }
                if ((setFields & 8) == 0) {
                    builder.append(" buffering");
                }
                if ((setFields & 0x10) == 0) {
                    builder.append(" loadRetries");
                }
                if ((setFields & 0x20) == 0) {
                    builder.append(" errors");
                }
                if ((setFields & 0x40) == 0) {
                    builder.append(" recovers");
                }
                throw new IllegalStateException("Missing required properties:" + builder);
            }
            stats.events.onNext(new TvSessionStopped(durationMs, tuned, watched, buffering, loadRetries, errors, recovers));
            LeakWatcher.watch(stats, "TvSession tracker is going to be released");
            // Completing the tracker's event stream follows the final stopped event, so nothing is
            // emitted after the session totals.
            performanceTracker.events.onComplete();
        }

        // Undoes the constructor's trimmer setup and clears metrics, which lets the next session
        // pass the checkState on metrics.
        sessionComponents.subscriptions.clear();
        sessionComponents.trimSubscriptions.clear();
        PerfTracer.PerfTrace trimTrace = sessionComponents.metrics;
        if (trimTrace != null) {
            trimTrace.stop();
            sessionComponents.metrics = null;
        }

        // The playback position must still be registered with its player controller; if not, fail
        // is called and throw null raises a NullPointerException, so release stops here.
        if (!((BasePlayerSession) playbackPosition.playerController).playbackListeners.remove(playbackPosition)) {
            checks.Assertions.fail("An unknown listener: " + playbackPosition);
            throw null;
        }
        playbackPosition.disposables.clear();

        // Each release method is a no-op when its publisher is already null.
        releaseEpgInfoPublisher();
        releaseCatchupPublisher();
        releasePreviewsPublisher();

        subscriptions.clear();
        dimensionsTracker.stop();
        DebugViewController overlay = overlayController;
        // The overlay controller is unbound, along with time shift when that flag is set, and
        // dropped so it holds no reference to this session.
        if (overlay != null) {
            overlay.disposables.clear();
            overlay.bind(null);
            if (BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
                overlay.bindTimeShift(null);
            }
            overlayController = null;
        }
        subtitleViews = null;
        disposables.clear();
        // The player controller is released before tuning subscriptions are cleared and before the
        // service reference is dropped.
        releasePlayerController(true);
        tuningDisposables.clear();

        checks.Assertions.assertState("Session was released already", service != null);
        IptvTvInputService tvInputService = service;
        // The service's session set should contain this session; a missing entry is logged and
        // release continues.
        if (!tvInputService.sessions.remove(this)) {
            tvInputService.logger.error("Unknown session.");
        }
        // From here on service is null, which is what the guard at the top of release checks.
        service = null;

        // The volume tracker is unregistered from its audio source and detached from the session,
        // and its three streams complete so their subscribers finish.
        VolumeTracker volume = this.volumeTracker;
        volume.audioSource.unregister(volume);
        volume.audioSource = null;
        BaseTvSession.removeListener(volume, ((BaseTvSession) volume.session).sessionListeners);
        volume.session = null;
        volume.ringerModes.onComplete();
        volume.volumes.onComplete();
        volume.audioModes.onComplete();

        // Publishes the RELEASE state once every subscription and listener above has been dropped.
        stateProvider.states.accept(GuideStore.State.RELEASE);
        perfTrace.stop();
        BaseTvSession.removeListener(this, sessionListeners);

        // All listeners must be gone at this point; a leftover one throws IllegalStateException.
        Preconditions.checkState(playerListeners.isEmpty());
        Preconditions.checkState(sessionListeners.isEmpty());
        LeakWatcher.watch(this, "Releasing session");
        checks.Assertions.assertState("TvTracksManager was not released properly", tracksManager == null);
    }

    public final void releaseEpgInfoPublisher() {
        // Same double-checked pattern as releaseCatchupPublisher: under the lock the publisher
        // is released once and the field is cleared.
        if (epgInfoPublisher != null) {
            synchronized (this) {
                EpgInfoPublisher publisher = epgInfoPublisher;
                if (publisher != null) {
                    publisher.release();
                    epgInfoPublisher = null;
                }
            }
        }
    }

    public final void releasePreviewsPublisher() {
        // Same double-checked release as the catchup publisher; throws when a publisher exists
        // while previews are not supported by the build.
        if (previewsPublisher != null) {
            synchronized (this) {
                RecentChannelsPublisher publisher = previewsPublisher;
                if (publisher != null) {
                    if (!BuildFlags.SUPPORTS_PREVIEWS) {
                        throw new IllegalStateException("Api 26 is required");
                    }
                    RecentChannelsPublisher.LOG.debug("Releasing");
                    publisher.disposables.clear();
                    publisher.channelSubscriptions.clear();
                    publisher.trace.stop();
                    previewsPublisher = null;
                }
            }
        }
    }

    @Override
    public final void onBufferingChanged(boolean isBuffering) {
        PlayerController player = this.playerController;
        if (player == null || !player.renderedFirstFrame) {
            logger.warn("Got buffering update while waiting for first frame. Ignore");
            return;
        }

        if (isBuffering) {
            reportVideoUnavailable(3);
        } else {
            reportMediaAvailability();
        }

        if (performanceTracker != null) {
            String tag = performanceTracker.currentStateName();
            Logger log = TvSessionTracker.LOG;
            log.trace("{}] onBuffering: {}", tag, isBuffering);
            TvSessionTracker.PlaybackSession session = performanceTracker.session;
            if (session == null) {
                log.warn("No active session. Ignore.");
            } else if (isBuffering) {
                // Counts the buffering episode and starts its timers; a buffering that starts
                // while the watching timer runs is also counted in the watching metric.
                performanceTracker.statsReporter.metrics.incrementMetric(R.string.fb_perf_tv_session_buffering);
                performanceTracker.session.bufferingTimer.start(true);
                performanceTracker.session.bufferingMetric.start();
                if (performanceTracker.session.watchingTimer.isRunning()) {
                    performanceTracker.session.watchingMetric.incrementMetric(R.string.fb_perf_playback_watching_buffering_cnt);
                }
            } else {
                session.bufferingTimer.stop();
                performanceTracker.session.bufferingMetric.stop();
            }
        }
    }

    @Override
    public final void onMediaInfoChanged(MediaSourceInfo mediaInfo) {
        if (performanceTracker != null) {
            TuningInfo currChannel = channelTuner.getCurrentChannel();
            if (currChannel != null) {
                TvSessionTracker.PlaybackSession session = performanceTracker.session;
                if (session == null) {
                    performanceTracker.startPlaybackSession();
                } else {
                    // State 0 only logs an unexpected switch; state 1 ends the tuning timer;
                    // states 2 to 5 close the session and open a new one; any other value fails.
                    // Example: a new source while in state 3 replaces the session.
                    int state = session.state;
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2 && state != 3 && state != 4 && state != 5) {
                                checks.Assertions.fail("Unknown state: " + performanceTracker.session.state);
                                throw null;
                            }
                            performanceTracker.closePlaybackSession();
                            performanceTracker.startPlaybackSession();
                        } else {
                            session.tuningTimer.stop();
                            performanceTracker.session.tuningMetric.stop();
                        }
                    } else {
                        String tag = performanceTracker.currentStateName();
                        String nextState = TvSessionTracker.STATE_NAMES[2];
                        TvSessionTracker.LOG.warn("Unexpected state switch: [{}->{}]", tag, nextState);
                    }
                }

                TvSessionTracker.PlaybackSession preparing = performanceTracker.session;
                // State 2 means waiting for tracks; onTracksChanged moves it to 3 when the first
                // track list arrives.
                preparing.state = 2;
                preparing.waitingTracksTimer.start(false);
                performanceTracker.session.waitingTracksMetric.start();

                // The same URL and channel title are copied to the stream, playback-info and
                // watching builders, and a null URL or title throws before it is stored.
                String streamUrl = mediaInfo.getUri().toString();
                StreamInfo.Builder streamInfo = performanceTracker.session.playbackStats;
                if (streamUrl == null) {
                    throw new NullPointerException("Null streamUrl");
                }
                streamInfo.streamUrl = streamUrl;
                streamInfo.streamType = StreamTypeUtils.typeName(mediaInfo.getStreamType());

                PlaybackInfo.PlaybackInfoBuilder playbackInfo = performanceTracker.session.playbackInfoBuilder;
                playbackInfo.url = streamUrl;
                String channelTitle = currChannel.getChannelInfo().getDisplayName();
                if (channelTitle == null) {
                    throw new NullPointerException("Null channelTitle");
                }
                playbackInfo.channelTitle = channelTitle;

                WatchingTv.WatchingTvBuilder watchingTv = performanceTracker.session.timingsBuilder;
                watchingTv.url = streamUrl;
                String watchingTitle = currChannel.getChannelInfo().getDisplayName();
                if (watchingTitle == null) {
                    throw new NullPointerException("Null channelTitle");
                }
                watchingTv.channelTitle = watchingTitle;
            } else {
                // Without a current channel nothing is recorded for this source.
                logger.warn("No active playback info but player is preparing");
            }
        }
    }

    @Override
    public final void onTracksChanged(PlaybackSelection2 tracks) {
        dimensionsTracker.setVideoSize(
                tracks.getSelectedVideoSize(/* hasVideo = */false)
        );
        checkOverlayDimensions(false);

        // group indexes: 1 - audio, 2 - video, 3 - text
        boolean videoUnsupported = PlaybackTracks.hasOnlyUnsupportedTracks(tracks.getGroups().groups[2]);
        boolean audioUnsupported = PlaybackTracks.hasOnlyUnsupportedTracks(tracks.getGroups().groups[1]);

        // Both unsupported gives type 3; only video unsupported gives type 1; only audio
        // unsupported gives type 1 and lists every audio track of every audio group in the error.
        if (videoUnsupported && audioUnsupported) {
            reportError(new UnsupportedTracksException(), 3, /* skipAnalytics= */ false);
        } else if (videoUnsupported) {
            reportError(new UnsupportedVideoException(), 1, /* skipAnalytics= */ false);
        } else if (audioUnsupported) {
            final ImmutableList<TrackGroup> audioGroups = tracks.getGroups().groups[1];
            // Expected size is two tracks per group, only a sizing hint for the builder.
            final ImmutableList.Builder audioTracksBuilder = ImmutableList.builderWithExpectedSize(audioGroups.size() * 2);
            UnmodifiableListIterator groupIterator = audioGroups.listIterator(0);
            while (groupIterator.hasNext()) {
                UnmodifiableListIterator trackIterator = ((TrackGroup) groupIterator.next()).getTracks().listIterator(0);
                while (trackIterator.hasNext()) {
                    audioTracksBuilder.add((TrackInfo) trackIterator.next());
                }
            }

            reportError(new UnsupportedAudioException(audioTracksBuilder.build()), 1, /* skipAnalytics= */ false);
        }

        if (performanceTracker != null) {
            String tag = performanceTracker.currentStateName();
            Logger log = TvSessionTracker.LOG;
            log.trace("{}] onPlaybackTracksStateChanged", tag);
            TvSessionTracker.PlaybackSession session = performanceTracker.session;
            if (session == null) {
                log.warn("No active session. Ignore.");
            } else {
                // Only the first track list after a new source is counted: it stops the
                // wait-for-tracks timers, starts the wait-for-playback timers and records the
                // video, audio and subtitle group counts.
                if (session.state == 2) {
                    log.debug("Got initial tracks");
                    checks.Assertions.checkState(performanceTracker.session.state == 2, "Unexpected state switch: [{}->{}]",
                            performanceTracker.currentStateName(), TvSessionTracker.STATE_NAMES[3]);
                    TvSessionTracker.PlaybackSession started = performanceTracker.session;
                    started.state = 3;
                    started.waitingTracksTimer.stop();
                    performanceTracker.session.waitingTracksMetric.stop();
                    performanceTracker.session.waitingPlaybackTimer.start(false);
                    performanceTracker.session.waitingPlaybackMetric.start();
                    performanceTracker.session.audioOnly = tracks.getGroups().groups[2].isEmpty();
                    StreamInfo.Builder streamInfo = performanceTracker.session.playbackStats;
                    streamInfo.videoTracks = tracks.getGroups().groups[2].size();
                    // Each count sets its bit in initFlags (1 video, 2 audio, 4 subtitles) so the
                    // builder can tell set fields from defaults; a build that still fails is only
                    // logged.
                    streamInfo.initFlags |= 1;
                    streamInfo.audioTracks = tracks.getGroups().groups[1].size();
                    streamInfo.initFlags |= 2;
                    streamInfo.subtitlesTracks = tracks.getGroups().groups[3].size();
                    streamInfo.initFlags |= 4;
                    try {
                        performanceTracker.events.onNext(performanceTracker.session.playbackStats.build());
                    } catch (IllegalStateException e) {
                        log.error("Stream info event isn't ready.\n", e);
                    }
                }

                checks.Assertions.assertState("No active playback session", performanceTracker.session != null);
                TvSessionTracker.PlaybackSession current = performanceTracker.session;
                // Info from earlier track lists is cleared so each call reflects only the current
                // selection.
                current.videoInfo = null;
                current.audioInfoProvider = null;
                current.errorInfo = null;

                boolean noVideo = tracks.getGroups().groups[2].isEmpty();
                boolean noAudio = tracks.getGroups().groups[1].isEmpty();
                // A missing media kind counts as already known, so an audio-only stream needs no
                // video info. Example: video present but no selected video size leaves
                // hasVideoInfo false.
                boolean hasVideoInfo = noVideo;
                boolean hasAudioInfo = noAudio;
                if (!noVideo) {
                    performanceTracker.session.videoInfo = tracks.getSelectedVideoSize(true);
                    if (performanceTracker.session.videoInfo != null) {
                        hasVideoInfo = true;
                    }
                }
                if (!noAudio) {
                    TrackInfo audioTrack = tracks.getSelectedTrack(1);
                    if (audioTrack != null) {
                        performanceTracker.session.audioInfoProvider = new Audio.AudioBuilder();
                        Format format = audioTrack.getFormat();
                        int channelCount = format.channelCount;
                        // -1 means the format does not give the value; only a known channel count
                        // makes the audio info complete, while the sample rate is stored when
                        // known but is not required.
                        if (channelCount != -1) {
                            Audio.AudioBuilder audio = performanceTracker.session.audioInfoProvider;
                            audio.channels = channelCount;
                            audio.setFlags |= 1;
                            hasAudioInfo = true;
                        }
                        int sampleRate = format.sampleRate;
                        if (sampleRate != -1) {
                            Audio.AudioBuilder audio = performanceTracker.session.audioInfoProvider;
                            audio.sampleRate = sampleRate;
                            audio.setFlags |= 2;
                        }
                        performanceTracker.session.audioInfoProvider.language = format.language;
                    }
                }
                TrackInfo textTrack = tracks.getSelectedTrack(3);
                if (textTrack != null) {
                    Format format = textTrack.getFormat();
                    TvSessionTracker.PlaybackSession withText = performanceTracker.session;
                    // The selected subtitle language is stored in errorInfo as a Subtitles value.
                    withText.errorInfo = new Subtitles(format.language);
                }
                // Playback info is sent only when both video and audio info are complete and the
                // session is in state 3 or 4; otherwise a later track change sends it.
                if (hasVideoInfo && hasAudioInfo) {
                    int state = performanceTracker.session.state;
                    if (state == 3 || state == 4) {
                        performanceTracker.sendPlaybackInfo();
                    }
                }
            }
        }
    }

    @Override
    public final void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo loadError, long retryDelayMs) {
        NotificationsController notifier = toastNotifier;
        Throwable error = loadError.exception;
        Logger log = NotificationsController.log;
        log.debug("Retry ({}) for {} in {}",
                new Object[]{loadError.errorCount, error.getMessage(), TimeFormat.formatSeconds(retryDelayMs, false)});
        ReportLevel level = (ReportLevel) notifier.prefs.get();
        // Retry toasts show only at the first ReportLevel; any higher level suppresses them.
        if (level.ordinal() > 0) {
            log.debug("Suppress retry message by prefs ({})", level);
        } else {
            Context context = notifier.context;
            ErrorMessage.Builder errMsg = PlaybackErrorMapper.toErrorInfo(context, error);
            int retryCount = loadError.errorCount;
            String title;
            // A zero or negative delay gives a title with only the retry count; otherwise the
            // delay is written in words.
            if (retryDelayMs <= 0L) {
                title = context.getString(R.string.err_player_retry_title, Integer.valueOf(retryCount));
            } else {
                int delayMs = (int) retryDelayMs;
                String delay;
                // Under one second the delay is written in milliseconds; from one second up it is
                // rounded to whole seconds. Example: 500 ms prints as milliseconds, 2500 ms gives
                // 2.5, rounded to 3 seconds.
                if (delayMs < 1000) {
                    delay = PeriodFormat.wordBased(Locale.getDefault())
                            .print(new Period(0, 0, 0, 0, 0, 0, 0, delayMs, PeriodType.standard()));
                } else {
                    delay = PeriodFormat.wordBased(Locale.getDefault())
                            .print(Period.seconds(Math.round(delayMs / 1000.0F)));
                }
                title = context.getString(R.string.err_player_retry_delay_title, retryCount, delay);
            }
            errMsg.title = title;
            ErrorMessageImpl message = errMsg.build(context);
            // The toast style is 2 when custom toasts are allowed and 1 otherwise.
            ToastStyle toast = ToastStyle.forStyle(notifier.customToastsAllowed() ? 2 : 1);
            toast.message = message;
            // Retry toasts use their own tag, so onFirstFrameRendered can cancel them when
            // playback finally shows a frame.
            notifier.showToast(toast.show(context), "toast.retry_or_recover", false);
        }

        if (performanceTracker != null) {
            // Counted even when the toast was suppressed, so the total matches every retry the
            // loader made.
            performanceTracker.statsReporter.metrics.incrementMetric(R.string.fb_perf_tv_session_load_retries);
        }
    }
}
