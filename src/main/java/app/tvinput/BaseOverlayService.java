/*
 * Abstract time-shift session that builds and owns the TV input overlay view: subtitle rendering,
 * the debug panel, and tracking of overlay size against surface size. The constructor seeds the
 * size tracker with the saved scale mode, registers forwarders for player and time-shift changes,
 * and subscribes to the scale-mode and debug-view preference streams, all held in subscriptions.
 * Each createOverlayView call tears down the previous debug controller, inflates a fresh layout,
 * binds the current player and time-shift controllers, and wires the debug view-model streams to
 * text or visibility binders on the main thread. Size callbacks update the tracker and then run
 * checkOverlayDimensions, which may reset the scale mode and hand an
 * InvalidOverlayDimensionsException to the subclass.
 */
package app.tvinput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import analytics.Analytics;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidOverlayDimensionsException;
import by.rennelor.soltedor.R;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import databinding.DebugViewBinding;
import databinding.OverlayViewBinding;
import device.BuildFlags;
import errors.ErrorHandlers;
import app.files.FunctionDispatcher;
import app.debugview.VisibilityBinder;
import app.debugview.DebugViewController;
import app.debugview.DebugOverlayViewModel;
import app.debugview.TextViewBinder;
import app.debugview.VideoOverlay;
import app.debugview.VideoOverlayPresenter;
import app.playback.PlayerController;
import prefs.store.CachedPreference;
import app.rx.LoggingErrorConsumerFactory;
import app.fcm.MultiEventHandler;
import app.session.SessionError;
import player.settings.PlayerSettings;
import com.f2prateek.rx.preferences2.Preference;
import timeshift.TimeShiftController;
import app.overlay.OverlayHost;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.SingleSubject;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Session base that owns the overlay view: subtitles, debug view and overlay size tracking.
 */
public abstract class BaseOverlayService extends TimeShiftSession {

    /**
     * Cached player settings, read for the scale mode at construction and on each
     * getOverlayAspectRatio call, and observed for scale-mode changes.
     */
    public final CachedPreference preferences = Analytics.instance.component.getPlayerSettingsStore().preference;
    /**
     * Holds the constructor's preference subscriptions, separate from the per-overlay disposables
     * that each DebugViewController owns.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Read once from remote config; when false, checkOverlayDimensions only logs a mismatch and
     * changes nothing.
     */
    public final boolean workaroundEnabled;
    /**
     * Receives overlay and surface sizes; VideoOverlay.NOOP takes its place when
     * BuildFlags.OVERLAY_VIEW_IS_SUPPORTED is false.
     */
    public final VideoOverlay dimensionsTracker;

    /**
     * Both stay null until the first createOverlayView call and are replaced on every later call.
     */
    @Nullable
    public DebugViewController overlayController;
    @Nullable
    public OverlayViewBinding subtitleViews;

    public BaseOverlayService(
            IptvTvInputService service,
            ChannelTuner tuner,
            BehaviorRelay<TimeShiftConfig> timeShiftCfg,
            BehaviorRelay<Boolean> debugViewSetting,
            PublishRelay<SessionError> sessionErrors,
            GuideStore callDispatcher,
            Logger logger) {
        super(service, tuner, timeShiftCfg, debugViewSetting, sessionErrors, callDispatcher, logger);
        service.getApplicationContext();

        workaroundEnabled = Analytics.remoteConfig().getBoolean("cfg_tis_workaround_surface_size");

        OverlayHost overlayCallback = new OverlayHost(this, 9);
        // We notify about current video overlay scale as early as we can.
        // Later on, when user switches ScaleMode, we will be notified via preference listener.
        int scaleMode = ((PlayerSettings) preferences.get()).getScaleMode();
        dimensionsTracker = BuildFlags.OVERLAY_VIEW_IS_SUPPORTED
                ? new VideoOverlayPresenter(overlayCallback, scaleMode, log)
                : VideoOverlay.NOOP;

        TvSession session = (TvSession) this;
        // The cast throws ClassCastException unless the concrete subclass is also a TvSession; the
        // forwarders pass player-controller and time-shift-controller changes to that session.
        addPlayerBindingListener(new SessionCallbackForwarder(session));
        addTimeShiftListener(new SessionEventForwarder(session));

        Observable settingsChanges = preferences.asObservable();
        // Each settings emission is mapped and consecutive equal results are dropped, so the
        // listener fires only when the mapped value actually changes.
        Observable scaleModeChanges = settingsChanges.map(new FunctionDispatcher(27)).distinctUntilChanged();
        Scheduler computation = Schedulers.io();
        Action emptyAction = Functions.EMPTY_ACTION;
        Consumer emptyConsumer = Functions.emptyConsumer();
        // Scale-mode changes are delivered on the same AndroidSchedulers.mainThread() scheduler used for every
        // view-facing stream in this class. Failures are logged, not rethrown.
        subscriptions.add(
                scaleModeChanges.skip(1)
                        .subscribeOn(computation)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new OverlaySessionConsumer(session, 5),
                                LoggingErrorConsumerFactory.create(log, "Scale preference listener", null),
                                emptyAction
                        ));

        // Boolean preference keyed by the troubleshoot debug-view string resource; it reads false
        // when never set.
        Preference adbDebugView = Analytics.instance.component.getPreferencesProvider()
                .getBoolean(getService().getString(R.string.prefs_context_menu_troubleshoot_debug_view),
                        Boolean.FALSE);
        Observable debugViewChanges = adbDebugView.asObservable();
        Objects.requireNonNull(debugViewChanges);
        Observable debugViewToggles = debugViewChanges.filter(new MultiEventHandler(24)).distinctUntilChanged().subscribeOn(computation);
        BehaviorSubject destroyEvents = service.lifecycle.events;
        Objects.requireNonNull(destroyEvents);
        // completes the debug view listener once the lifecycle subject emits
        Observable untilDestroyed = destroyEvents.firstElement().ignoreElement().toObservable();
        if (untilDestroyed == null) {
            throw new NullPointerException("other is null");
        }
        // delaySubscription holds back the toggle subscription until untilDestroyed completes,
        // which happens once the lifecycle subject has emitted its first item; toggles from before
        // that point are not observed.
        subscriptions.add(
                debugViewToggles.delaySubscription(untilDestroyed)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new OverlaySessionConsumer(session, 0),
                                LoggingErrorConsumerFactory.create(log, "Debug view preference listener", null),
                                emptyAction
                        ));

        getService();
        Observable emptySource = Observable.empty();
        subscriptions.add(emptySource.subscribe(new OverlaySessionConsumer(session, 1), emptyConsumer, emptyAction));
        subscriptions.add(emptySource.subscribe(new OverlaySessionConsumer(session, 2), emptyConsumer, emptyAction));
        subscriptions.add(emptySource.subscribe(new OverlaySessionConsumer(session, 3), emptyConsumer, emptyAction));
        subscriptions.add(emptySource.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OverlaySessionConsumer(session, 4), emptyConsumer, emptyAction));
    }

    @Override
    public final void onCues(List<Cue> cues) {
        // Cues that arrive before an overlay view exists, or while one is being rebuilt, are
        // dropped rather than buffered.
        if (subtitleViews != null) {
            ((SubtitleView) subtitleViews.subs).setCues(cues);
        }
    }

    /**
     * Called from checkOverlayDimensions after the tracker has been forced to scale mode 1, and
     * only when the workaround flag is on.
     */
    public abstract void onInvalidOverlayDimensions(InvalidOverlayDimensionsException ex);

    public final float getOverlayAspectRatio() {
        // scale mode 0 requests no fixed ratio, any other mode uses 16:9
        return ((PlayerSettings) preferences.get()).getScaleMode() == 0 ? 0.0f : 1.7777778f;
    }

    /**
     * Both size callbacks pass false, so for them the check depends only on
     * dimensionsTracker.shouldShow(). Example: the tracker reports a mismatch and
     * workaroundEnabled is true, so the warning carries the " Will apply a workaround." suffix,
     * then setScaleMode(1) runs, then onInvalidOverlayDimensions. With the flag false, only the
     * warning is written.
     */
    public final void checkOverlayDimensions(boolean isSurfaceAvailable) {
        if (isSurfaceAvailable || dimensionsTracker.shouldShow()) {
            String workaroundLogDisclaimer = workaroundEnabled
                    ? " Will apply a workaround."
                    : "";

            log.warn("Got inconsistent overlay dimensions. {}", workaroundLogDisclaimer);

            if (workaroundEnabled) {
                dimensionsTracker.setScaleMode(1);
                onInvalidOverlayDimensions(new InvalidOverlayDimensionsException());
            }
        }
    }

    @Override
    public final View createOverlayView() {
        // With the service gone there is no context to inflate from, so null is returned and the
        // previous controller and subtitle views are left untouched.
        if (service == null) {
            log.warn("Ignore request to create overlay view. Service is dying.");
            return null;
        }

        // The old controller is cleared and unbound first so its streams stop writing into views
        // about to be discarded. Time-shift unbinding follows the same build-flag guard as the
        // binding below.
        DebugViewController previousController = overlayController;
        if (previousController != null) {
            previousController.disposables.clear();
            previousController.bind(null);
            if (BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
                previousController.bindTimeShift(null);
            }
            overlayController = null;
        }
        // Cleared before inflating, so if inflation or the lookup below throws, onCues drops cues
        // instead of targeting the old view.
        subtitleViews = null;

        IptvTvInputService service = getService();
        Object systemService = service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(systemService);
        View view = ((LayoutInflater) systemService).inflate(R.layout.overlay_view, null, false);
        FrameLayout layout = (FrameLayout) view;
        // The subtitle view is required; if the layout lacks it, a NullPointerException naming the
        // resource is thrown and no controller is created.
        SubtitleView subs = (SubtitleView) ViewBindings.findChildViewById(view, R.id.subs);
        if (subs == null) {
            String resourceName = view.getResources().getResourceName(R.id.subs);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The inflated FrameLayout serves as both root and container of the binding; the subtitle
        // view then takes the user's system caption style and text size.
        subtitleViews = new OverlayViewBinding(layout, layout, subs);
        ((SubtitleView) subtitleViews.subs).setUserDefaultStyle();
        ((SubtitleView) subtitleViews.subs).setUserDefaultTextSize();

        DebugViewController controller = new DebugViewController(service, subtitleViews, dimensionsTracker);
        overlayController = controller;

        // apply bindings
        PlayerController pc = playerController;
        TimeShiftController tsc = timeShiftController;
        CompositeDisposable disposables = controller.disposables;
        // The new controller is reset to unbound, then bound to the session's current controllers.
        // Either may be null, in which case that side simply stays unbound until a later bind.
        disposables.clear();
        controller.bind(null);
        boolean timeShiftSupported = BuildFlags.TIME_SHIFT_IS_SUPPORTED;
        if (timeShiftSupported) {
            controller.bindTimeShift(null);
        }
        if (pc != null) {
            controller.bind(pc);
        }
        if (tsc != null) {
            // A time-shift controller on a build without time-shift support is an illegal state
            // rather than something to ignore.
            if (!timeShiftSupported) {
                throw new IllegalStateException("API 23 is required for time-shift");
            }
            controller.bindTimeShift(tsc);
        }

        DebugViewBinding debugBinding = controller.binding;
        // The debug binding supplies every TextView wired below, so it has to be present before
        // any stream is subscribed.
        checks.Assertions.assertState("Controller cannot be re-used after stop()", debugBinding != null);
        ErrorHandlers errorHandler = new ErrorHandlers(27);
        DebugOverlayViewModel model = controller.viewModel;
        Consumer emptyConsumer = Functions.emptyConsumer();
        Action emptyAction = Functions.EMPTY_ACTION;

        Observable overlayState = model.debugViewEnabled;
        Objects.requireNonNull(overlayState);
        // Each model stream below follows one pattern. Errors go to errorHandler and retry()
        // resubscribes, so a failure never ends the binding. observeOn(mainThread) keeps all view
        // writes on the UI thread. Each subscription lands in the controller's disposables, so the
        // next createOverlayView call clears them.
        disposables.add(overlayState.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VisibilityBinder(controller, 1), emptyConsumer, emptyAction));

        SingleSubject events = model.debugText;
        Objects.requireNonNull(events);
        // debugText is a one-shot subject: it is turned into a Flowable so retry can apply, then
        // back into a Single, so its text view is filled with a single value at most.
        Flowable eventsFlowable = events.doOnError(errorHandler).toFlowable();
        Objects.requireNonNull(eventsFlowable);
        Flowable eventsBuffer = eventsFlowable.retry();
        Single lastEvent = eventsBuffer.singleOrError();
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Single lastEventOnMain = lastEvent.observeOn(mainThread);
        TextView eventsText = debugBinding.dbgDeviceAndVer;
        Objects.requireNonNull(eventsText);
        disposables.add(lastEventOnMain.subscribe(new TextViewBinder(eventsText, 3), emptyConsumer));

        Observable videoInfo = model.overlayText;
        Objects.requireNonNull(videoInfo);
        Observable videoInfoOnMain = videoInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView videoInfoText = debugBinding.dbgOverlayLayout;
        Objects.requireNonNull(videoInfoText);
        disposables.add(videoInfoOnMain.subscribe(new TextViewBinder(videoInfoText, 4), emptyConsumer, emptyAction));

        BehaviorSubject audioInfo = model.speedLines;
        Objects.requireNonNull(audioInfo);
        Observable audioInfoOnMain = audioInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView audioInfoText = debugBinding.dbgVolume;
        Objects.requireNonNull(audioInfoText);
        disposables.add(audioInfoOnMain.subscribe(new TextViewBinder(audioInfoText, 5), emptyConsumer, emptyAction));

        Observable bufferInfo = model.frameDropStats;
        Objects.requireNonNull(bufferInfo);
        Observable bufferInfoOnMain = bufferInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView bufferInfoText = debugBinding.dbgMemoryStats;
        Objects.requireNonNull(bufferInfoText);
        disposables.add(bufferInfoOnMain.subscribe(new TextViewBinder(bufferInfoText, 6), emptyConsumer, emptyAction));

        PublishSubject channelInfo = model.deviceName;
        Objects.requireNonNull(channelInfo);
        Observable channelInfoOnMain = channelInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView channelInfoText = debugBinding.dbgExoplayerEvents;
        Objects.requireNonNull(channelInfoText);
        disposables.add(channelInfoOnMain.subscribe(new TextViewBinder(channelInfoText, 7), emptyConsumer, emptyAction));

        BehaviorSubject bitrateInfo = model.renderLines;
        Objects.requireNonNull(bitrateInfo);
        Observable bitrateInfoOnMain = bitrateInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView bitrateText = debugBinding.dbgPlayerAllocated;
        Objects.requireNonNull(bitrateText);
        disposables.add(bitrateInfoOnMain.subscribe(new TextViewBinder(bitrateText, 8), emptyConsumer, emptyAction));

        BehaviorSubject droppedFrames = model.summaryLines;
        Objects.requireNonNull(droppedFrames);
        Observable droppedFramesOnMain = droppedFrames.doOnError(
                errorHandler).retry().observeOn(AndroidSchedulers.mainThread());
        TextView droppedFramesText = debugBinding.dbgFramesDropped;
        Objects.requireNonNull(droppedFramesText);
        disposables.add(droppedFramesOnMain.subscribe(new TextViewBinder(droppedFramesText, 9), emptyConsumer, emptyAction));

        BehaviorSubject decoderInfo = model.mediaLines;
        Objects.requireNonNull(decoderInfo);
        Observable decoderInfoOnMain = decoderInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView decoderText = debugBinding.dbgDecoders;
        Objects.requireNonNull(decoderText);
        disposables.add(decoderInfoOnMain.subscribe(new TextViewBinder(decoderText, 10), emptyConsumer, emptyAction));

        PublishSubject streamInfo = model.videoInfo;
        Objects.requireNonNull(streamInfo);
        Observable streamInfoOnMain = streamInfo.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread());
        TextView streamText = debugBinding.dbgLoader;
        Objects.requireNonNull(streamText);
        disposables.add(streamInfoOnMain.subscribe(new TextViewBinder(streamText, 0), emptyConsumer, emptyAction));

        BehaviorSubject subtitleInfo = model.formatLines;
        Objects.requireNonNull(subtitleInfo);
        Observable subtitleInfoOnMain = subtitleInfo.doOnError(
                errorHandler).retry().observeOn(AndroidSchedulers.mainThread());
        TextView subtitleText = debugBinding.dbgTracks;
        Objects.requireNonNull(subtitleText);
        disposables.add(subtitleInfoOnMain.subscribe(new TextViewBinder(subtitleText, 1), emptyConsumer, emptyAction));

        BehaviorSubject timeShiftInfo = model.playerLines;
        Objects.requireNonNull(timeShiftInfo);
        Observable timeShiftInfoOnMain = timeShiftInfo.doOnError(
                errorHandler).retry().observeOn(AndroidSchedulers.mainThread());
        TextView timeShiftText = debugBinding.dbgPlayerState;
        Objects.requireNonNull(timeShiftText);
        disposables.add(timeShiftInfoOnMain.subscribe(new TextViewBinder(timeShiftText, 2), emptyConsumer, emptyAction));

        BehaviorSubject controllerState = model.volumeLines;
        Objects.requireNonNull(controllerState);
        disposables.add(controllerState.doOnError(errorHandler).retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new VisibilityBinder(controller, 0), emptyConsumer, emptyAction));

        // Returns the inflated FrameLayout the binding was built around.
        return (FrameLayout) subtitleViews.rootView;
    }

    @Override
    public final void onOverlaySizeChanged(int width, int height) {
        // The tracker is updated before the check, so the check sees the new overlay size.
        dimensionsTracker.setOverlaySize(width, height);
        checkOverlayDimensions(false);
    }

    @Override
    public final void onSurfaceChanged(int videoUnappliedRotationDegrees,
                                         int width, int height) {
        // The format is not used. Only the reported width and height go to the tracker.
        dimensionsTracker.setSurfaceSize(width, height);
        // Same check as onOverlaySizeChanged, run after the surface size is stored; the rotation
        // argument is ignored.
        checkOverlayDimensions(false);
    }
}
