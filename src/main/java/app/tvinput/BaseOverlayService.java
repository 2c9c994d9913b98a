package app.tvinput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.Analytics;
import by.rennelor.iptv4atv.tvinput.service.IptvSession;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.InvalidOverlayDimensionsException;
import by.rennelor.soltedor.R;

import com.google.android.exoplayer2.ui.SubtitleView;

import databinding.DebugViewBinding;
import databinding.OverlayViewBinding;
import device.BuildFlags;
import errors.ErrorHandlers;
import mapping.SettingsMappers;
import overlay.DebugViewAction;
import app.debugview.DebugViewController;
import overlay.DebugViewModel;
import app.debugview.TextViewBinder;
import app.debugview.VideoOverlay;
import app.debugview.VideoOverlayPresenter;
import app.playback.PlayerController;
import prefs.store.CachedPreference;
import app.rx.LoggingErrorConsumerFactory;
import rxops.Operators;
import app.session.SessionError;
import player.settings.PlayerSettings;
import store.BooleanPreference;
import timeshift.TimeShiftController;
import util.SessionCallback;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Session base that owns the overlay view: subtitles, debug view and overlay size tracking.
 */
public abstract class BaseOverlayService extends TimeShiftSession {

    /**
     * Settings are read through this preference both at construction and on every
     * getOverlayAspectRatio call.
     */
    public final CachedPreference preferences = Analytics.preferences.settings();
    public final oh.b_2 subscriptions = new oh.b_2(0);

    public final boolean workaroundEnabled;
    public final VideoOverlay dimensionsTracker;

    @Nullable
    public DebugViewController overlayController;
    @Nullable
    public OverlayViewBinding subtitleViews;

    public BaseOverlayService(
            IptvTvInputService service,
            ChannelTuner tuner,
            gg.b_2<TimeShiftConfig> timeShiftCfg,
            gg.b_2<Boolean> debugViewSetting,
            gg.c_2<SessionError> sessionErrors,
            CallDispatcher callDispatcher,
            Logger logger) {
        super(service, tuner, timeShiftCfg, debugViewSetting, sessionErrors, callDispatcher, logger);
        service.getApplicationContext();

        // Read once per session, so a remote-config change takes effect only for sessions created
        // afterwards.
        workaroundEnabled = Analytics.remoteConfig().getBoolean("cfg_tis_workaround_surface_size");

        SessionCallback overlayCallback = new SessionCallback(this, 9);
        // We notify about current video overlay scale as early as we can.
        // Later on, when user switches ScaleMode, we will be notified via preference listener.
        int scaleMode = ((PlayerSettings) preferences.get()).getScaleMode();
        // Without overlay support the tracker is VideoOverlay.NOOP, so the size and scale calls
        // below still have a target.
        dimensionsTracker = BuildFlags.OVERLAY_VIEW_IS_SUPPORTED
                ? new VideoOverlayPresenter(overlayCallback, scaleMode, log)
                : VideoOverlay.NOOP;

        // Subclasses must also be IptvSession, or this cast throws ClassCastException during
        // construction.
        IptvSession session = (IptvSession) this;
        addPlayerBindingListener(new SessionCallbackForwarder(session));
        addTimeShiftListener(new SessionEventForwarder(session));

        mh.u_2 settingsChanges = preferences.changes();
        zh.s_2 scaleModeChanges = new zh.w0_2<>(settingsChanges, new SettingsMappers(27)).n();
        mh.b0_2 computation = mi.a_2.c;
        sh.a_2.h_2 emptyAction = sh.a_2.c;
        sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
        // Scale-mode changes are delivered on the same nh.b_2.a() scheduler used for every
        // view-facing stream in this class. Failures are logged, not rethrown.
        subscriptions.b(
                new zh.m1_2<>(scaleModeChanges)
                        .I(computation)
                        .z(nh.b_2.a())
                        .F(
                                new OverlaySessionConsumer(session, 5),
                                LoggingErrorConsumerFactory.create(log, "Scale preference listener", null),
                                emptyAction
                        ));

        // The debug-view toggle is keyed by a string resource and defaults to false when never
        // set.
        BooleanPreference adbDebugView = Analytics.instance.components.persistentStore()
                .booleanPreference(getService().getString(R.string.prefs_context_menu_troubleshoot_debug_view),
                        Boolean.FALSE);
        zh.w0_2 debugViewChanges = adbDebugView.changes;
        Objects.requireNonNull(debugViewChanges);
        zh.o1_2 debugViewToggles = new zh.a0_2<>(debugViewChanges, new Operators(24)).n().I(computation);
        ni.a_2 destroyEvents = ServiceLifecycle.destroyEvents;
        Objects.requireNonNull(destroyEvents);
        // completes the debug view listener once the lifecycle subject emits
        mh.u_2 untilDestroyed = new xh.r_2<>(new zh.x_2<>(destroyEvents)).s();
        if (untilDestroyed == null) {
            throw new NullPointerException("other is null");
        }
        subscriptions.b(
                new zh.r_2<>(debugViewToggles, untilDestroyed)
                        .z(nh.b_2.a())
                        .F(
                                new OverlaySessionConsumer(session, 0),
                                LoggingErrorConsumerFactory.create(log, "Debug view preference listener", null),
                                emptyAction
                        ));

        getService();
        mh.u_2 emptySource = zh.z_2.a;
        subscriptions.b(emptySource.F(new OverlaySessionConsumer(session, 1), emptyConsumer, emptyAction));
        subscriptions.b(emptySource.F(new OverlaySessionConsumer(session, 2), emptyConsumer, emptyAction));
        subscriptions.b(emptySource.F(new OverlaySessionConsumer(session, 3), emptyConsumer, emptyAction));
        subscriptions.b(emptySource.z(nh.b_2.a())
                .F(new OverlaySessionConsumer(session, 4), emptyConsumer, emptyAction));
    }

    /**
     * Cues that arrive before createOverlayView has built the subtitle view are dropped.
     */
    @Override
    public final void onCues(List<ea.b_2> cues) {
        if (subtitleViews != null) {
            ((SubtitleView) subtitleViews.subs).setCues(cues);
        }
    }

    public abstract void onInvalidOverlayDimensions(InvalidOverlayDimensionsException ex);

    /**
     * Reads the preference on each call, so a scale-mode switch applies to the next query without
     * waiting for a listener.
     */
    public final float getOverlayAspectRatio() {
        // scale mode 0 requests no fixed ratio, any other mode uses 16:9
        return ((PlayerSettings) preferences.get()).getScaleMode() == 0 ? 0.0f : 1.7777778f;
    }

    public final void checkOverlayDimensions(boolean isSurfaceAvailable) {
        // Both callers in this class pass false, so for them only dimensionsTracker.shouldShow()
        // decides.
        if (isSurfaceAvailable || dimensionsTracker.shouldShow()) {
            String workaroundLogDisclaimer = workaroundEnabled
                    ? " Will apply a workaround."
                    : "";

            // The warning is logged even when the workaround is off. The disclaimer is then empty.
            log.warn("Got inconsistent overlay dimensions. {}", workaroundLogDisclaimer);

            if (workaroundEnabled) {
                // Forces scale mode 1 before telling the subclass, so its handler sees the tracker
                // already switched.
                dimensionsTracker.setScaleMode(1);
                onInvalidOverlayDimensions(new InvalidOverlayDimensionsException());
            }
        }
    }

    @Override
    public final View createOverlayView() {
        // With no live service, the system gets a null overlay view.
        if (aliveService == null) {
            log.warn("Ignore request to create overlay view. Service is dying.");
            return null;
        }

        // The previous controller is detached from the player and time-shift before a new one is
        // built, so the old views stop receiving updates.
        DebugViewController previousController = overlayController;
        if (previousController != null) {
            previousController.disposables.f();
            previousController.bindPlayer(null);
            if (BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
                previousController.bindTimeShift(null);
            }
            overlayController = null;
        }
        // Cleared before inflating, so if inflation throws, onCues has no stale view to write to.
        subtitleViews = null;

        IptvTvInputService service = getService();
        Object systemService = service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(systemService);
        // Inflated without a parent, so the root's layout params come only from the caller that
        // attaches it.
        View view = ((LayoutInflater) systemService).inflate(R.layout.overlay_view, null, false);
        FrameLayout layout = (FrameLayout) view;
        SubtitleView subs = (SubtitleView) bh.s_2.R(view, R.id.subs);
        // Without the subs view, nothing can show subtitles, so this fails with the resource name
        // instead of later in onCues.
        if (subs == null) {
            String resourceName = view.getResources().getResourceName(R.id.subs);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        subtitleViews = new OverlayViewBinding(layout, layout, subs);
        ((SubtitleView) subtitleViews.subs).a();
        ((SubtitleView) subtitleViews.subs).b();

        DebugViewController controller = new DebugViewController(service, subtitleViews, dimensionsTracker);
        overlayController = controller;

        // apply bindings
        PlayerController pc = playerController;
        TimeShiftController tsc = timeShiftController;
        oh.b_2 disposables = controller.disposables;
        // The fresh controller is reset to unbound first, then bound only to the controllers that
        // currently exist.
        disposables.f();
        controller.bindPlayer(null);
        boolean timeShiftSupported = BuildFlags.TIME_SHIFT_IS_SUPPORTED;
        if (timeShiftSupported) {
            controller.bindTimeShift(null);
        }
        if (pc != null) {
            controller.bindPlayer(pc);
        }
        // A time-shift controller with time-shift unsupported is an inconsistent state and throws.
        if (tsc != null) {
            if (!timeShiftSupported) {
                throw new IllegalStateException("API 23 is required for time-shift");
            }
            controller.bindTimeShift(tsc);
        }

        DebugViewBinding debugBinding = controller.debugBinding;
        // debugBinding is dereferenced below for every text field, so a controller without it
        // cannot be wired.
        gb.a_2.C("Controller cannot be re-used after stop()", debugBinding != null);
        ErrorHandlers errorHandler = new ErrorHandlers(27);
        DebugViewModel model = controller.model;
        sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
        sh.a_2.h_2 emptyAction = sh.a_2.c;

        zh.w0_2 overlayState = model.overlayState;
        Objects.requireNonNull(overlayState);
        // Every stream below goes into controller.disposables, not the session's subscriptions.
        // Their lifetime follows this controller, which the next call tears down.
        disposables.b(new zh.u_2<>(overlayState, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a())
                .F(new DebugViewAction(controller, 1), emptyConsumer, emptyAction));

        ni.e_2 events = model.events;
        Objects.requireNonNull(events);
        mh.h_2 eventsFlowable = new bi.j_2<>(events, errorHandler).q();
        Objects.requireNonNull(eventsFlowable);
        wh.t0_2 eventsBuffer = new wh.t0_2<>(eventsFlowable);
        wh.x0_2 lastEvent = new wh.x0_2<>(eventsBuffer);
        mh.b0_2 mainThread = nh.b_2.a();
        mh.c0_2 lastEventOnMain = new bi.t_2<>(lastEvent, mainThread);
        TextView eventsText = debugBinding.eventsText;
        Objects.requireNonNull(eventsText);
        // Each TextViewBinder pairs a distinct kind number with one text view. Keep that pairing
        // when adding or moving fields.
        disposables.b(lastEventOnMain.l(new TextViewBinder(eventsText, 3), emptyConsumer));

        zh.w0_2 videoInfo = model.videoInfo;
        Objects.requireNonNull(videoInfo);
        mh.u_2 videoInfoOnMain = new zh.u_2<>(videoInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView videoInfoText = debugBinding.videoInfoText;
        Objects.requireNonNull(videoInfoText);
        disposables.b(videoInfoOnMain.F(new TextViewBinder(videoInfoText, 4), emptyConsumer, emptyAction));

        ni.a_2 audioInfo = model.audioInfo;
        Objects.requireNonNull(audioInfo);
        mh.u_2 audioInfoOnMain = new zh.u_2<>(audioInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView audioInfoText = debugBinding.audioInfoText;
        Objects.requireNonNull(audioInfoText);
        disposables.b(audioInfoOnMain.F(new TextViewBinder(audioInfoText, 5), emptyConsumer, emptyAction));

        mh.u_2 bufferInfo = model.bufferInfo;
        Objects.requireNonNull(bufferInfo);
        mh.u_2 bufferInfoOnMain = new zh.u_2<>(bufferInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView bufferInfoText = debugBinding.bufferInfoText;
        Objects.requireNonNull(bufferInfoText);
        disposables.b(bufferInfoOnMain.F(new TextViewBinder(bufferInfoText, 6), emptyConsumer, emptyAction));

        ni.b_2 channelInfo = model.channelInfo;
        Objects.requireNonNull(channelInfo);
        mh.u_2 channelInfoOnMain = new zh.u_2<>(channelInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView channelInfoText = debugBinding.channelInfoText;
        Objects.requireNonNull(channelInfoText);
        disposables.b(channelInfoOnMain.F(new TextViewBinder(channelInfoText, 7), emptyConsumer, emptyAction));

        ni.a_2 bitrateInfo = model.bitrateInfo;
        Objects.requireNonNull(bitrateInfo);
        mh.u_2 bitrateInfoOnMain = new zh.u_2<>(bitrateInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView bitrateText = debugBinding.bitrateText;
        Objects.requireNonNull(bitrateText);
        disposables.b(bitrateInfoOnMain.F(new TextViewBinder(bitrateText, 8), emptyConsumer, emptyAction));

        ni.a_2 droppedFrames = model.droppedFrames;
        Objects.requireNonNull(droppedFrames);
        mh.u_2 droppedFramesOnMain = new zh.u_2<>(droppedFrames, emptyConsumer, errorHandler, emptyAction,
                emptyAction).C().z(nh.b_2.a());
        TextView droppedFramesText = debugBinding.droppedFramesText;
        Objects.requireNonNull(droppedFramesText);
        disposables.b(droppedFramesOnMain.F(new TextViewBinder(droppedFramesText, 9), emptyConsumer, emptyAction));

        ni.a_2 decoderInfo = model.decoderInfo;
        Objects.requireNonNull(decoderInfo);
        mh.u_2 decoderInfoOnMain = new zh.u_2<>(decoderInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView decoderText = debugBinding.decoderText;
        Objects.requireNonNull(decoderText);
        disposables.b(decoderInfoOnMain.F(new TextViewBinder(decoderText, 10), emptyConsumer, emptyAction));

        ni.b_2 streamInfo = model.streamInfo;
        Objects.requireNonNull(streamInfo);
        mh.u_2 streamInfoOnMain = new zh.u_2<>(streamInfo, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a());
        TextView streamText = debugBinding.streamText;
        Objects.requireNonNull(streamText);
        disposables.b(streamInfoOnMain.F(new TextViewBinder(streamText, 0), emptyConsumer, emptyAction));

        ni.a_2 subtitleInfo = model.subtitleInfo;
        Objects.requireNonNull(subtitleInfo);
        mh.u_2 subtitleInfoOnMain = new zh.u_2<>(subtitleInfo, emptyConsumer, errorHandler, emptyAction,
                emptyAction).C().z(nh.b_2.a());
        TextView subtitleText = debugBinding.subtitleText;
        Objects.requireNonNull(subtitleText);
        disposables.b(subtitleInfoOnMain.F(new TextViewBinder(subtitleText, 1), emptyConsumer, emptyAction));

        ni.a_2 timeShiftInfo = model.timeShiftInfo;
        Objects.requireNonNull(timeShiftInfo);
        mh.u_2 timeShiftInfoOnMain = new zh.u_2<>(timeShiftInfo, emptyConsumer, errorHandler, emptyAction,
                emptyAction).C().z(nh.b_2.a());
        TextView timeShiftText = debugBinding.timeShiftText;
        Objects.requireNonNull(timeShiftText);
        disposables.b(timeShiftInfoOnMain.F(new TextViewBinder(timeShiftText, 2), emptyConsumer, emptyAction));

        ni.a_2 controllerState = model.controllerState;
        Objects.requireNonNull(controllerState);
        disposables.b(new zh.u_2<>(controllerState, emptyConsumer, errorHandler, emptyAction, emptyAction).C()
                .z(nh.b_2.a())
                .F(new DebugViewAction(controller, 0), emptyConsumer, emptyAction));

        // Returns the inflated root, which OverlayViewBinding also holds as its container.
        return (FrameLayout) subtitleViews.rootView;
    }

    @Override
    public final void onOverlaySizeChanged(int width, int height) {
        // The tracker gets the new size before the check, so the check sees current dimensions.
        dimensionsTracker.setOverlaySize(width, height);
        checkOverlayDimensions(false);
    }

    @Override
    public final void onVideoSizeChanged(int videoUnappliedRotationDegrees,
                                         int width, int height) {
        // Rotation degrees are not used. Only the reported width and height go to the tracker.
        dimensionsTracker.setSurfaceSize(width, height);
        checkOverlayDimensions(false);
    }
}
