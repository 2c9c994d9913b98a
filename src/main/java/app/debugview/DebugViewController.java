package app.debugview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import actions.ViewModelAction;

import app.playback.PlayerController;
import app.playback2.PlayerStateListener;

import bh.s_2;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.soltedor.R;

import databinding.DebugViewBinding;
import databinding.SubtitleOverlayViews;

import device.BuildFlags;

import formatting.DebugTextCombiner;
import formatting.DebugTextMapper;

import logging.ErrorLogConsumer;

import mh.b0_2;
import mh.u_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.ProcessorConsumer;

import sink.SubjectConsumer;

import timeshift.TimeShiftController;

import util.ListCollector;

import wh.c0_2;
import wh.d1_2;
import wh.i0_2;
import wh.t0_2;
import wh.x0_2;

import zh.r0_2;
import zh.w0_2;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Builds the debug overlay binding from the inflated layout and feeds player and time-shift
 * streams into DebugOverlayViewModel. Subscriptions made in bind are handed to the view model's
 * frameStats, and those made in bindTimeShift to playerStats.
 */
public final class DebugViewController {

    public static final Logger LOG = LoggerFactory.getLogger("DebugViewController");

    public final DebugViewBinding binding;

    public final DebugOverlayViewModel viewModel;
    public final oh.b_2 disposables = new oh.b_2(0);

    public DebugViewController(
            final IptvTvInputService tvInputService,
            final SubtitleOverlayViews subtitleOverlayViews,
            final VideoOverlay videoOverlay) {

        View view = ((FrameLayout) subtitleOverlayViews.debugView).findViewById(R.id.debug_view);
        // missingId is set just before each lookup, so when a lookup returns null the exception at
        // the end names exactly that id. The checks run in alphabetical id order and stop at the
        // first absent view.
        int missingId = R.id.center_guideline;
        if ((Guideline) s_2.R(view, R.id.center_guideline) != null) {
            missingId = R.id.dbg_decoders;
            TextView decodersView = (TextView) s_2.R(view, R.id.dbg_decoders);
            if (decodersView != null) {
                missingId = R.id.dbg_device_and_ver;
                TextView deviceAndVersionView = (TextView) s_2.R(view, R.id.dbg_device_and_ver);
                if (deviceAndVersionView != null) {
                    missingId = R.id.dbg_exoplayer_events;
                    TextView exoplayerEventsView = (TextView) s_2.R(view, R.id.dbg_exoplayer_events);
                    if (exoplayerEventsView != null) {
                        missingId = R.id.dbg_frames_dropped;
                        TextView framesDroppedView = (TextView) s_2.R(view, R.id.dbg_frames_dropped);
                        if (framesDroppedView != null) {
                            missingId = R.id.dbg_lb_horizontal;
                            // The guidelines, the barrier and the lb, lt, rb and rt views are only
                            // checked for presence. None of them is kept in the binding.
                            if (s_2.R(view, R.id.dbg_lb_horizontal) != null) {
                                missingId = R.id.dbg_lb_vertical;
                                if (s_2.R(view, R.id.dbg_lb_vertical) != null) {
                                    missingId = R.id.dbg_left_bottom;
                                    if ((Barrier) s_2.R(view, R.id.dbg_left_bottom) != null) {
                                        missingId = R.id.dbg_loader;
                                        TextView loaderView = (TextView) s_2.R(view, R.id.dbg_loader);
                                        if (loaderView != null) {
                                            missingId = R.id.dbg_lt_horizontal;
                                            if (s_2.R(view, R.id.dbg_lt_horizontal) != null) {
                                                missingId = R.id.dbg_lt_vertical;
                                                if (s_2.R(view, R.id.dbg_lt_vertical) != null) {
                                                    missingId = R.id.dbg_memory_stats;
                                                    TextView memoryStatsView = (TextView) s_2.R(view, R.id.dbg_memory_stats);
                                                    if (memoryStatsView != null) {
                                                        missingId = R.id.dbg_overlay_layout;
                                                        TextView overlayLayoutView = (TextView) s_2.R(view,
                                                                R.id.dbg_overlay_layout);
                                                        if (overlayLayoutView != null) {
                                                            missingId = R.id.dbg_player_allocated;
                                                            TextView playerAllocatedView = (TextView) s_2.R(view,
                                                                    R.id.dbg_player_allocated);
                                                            if (playerAllocatedView != null) {
                                                                missingId = R.id.dbg_player_state;
                                                                TextView playerStateView = (TextView) s_2.R(view,
                                                                        R.id.dbg_player_state);
                                                                if (playerStateView != null) {
                                                                    missingId = R.id.dbg_rb_horizontal;
                                                                    if (s_2.R(view, R.id.dbg_rb_horizontal) != null) {
                                                                        missingId = R.id.dbg_rb_vertical;
                                                                        if (s_2.R(view, R.id.dbg_rb_vertical) != null) {
                                                                            missingId = R.id.dbg_rt_horizontal;
                                                                            if (s_2.R(view, R.id.dbg_rt_horizontal)
                                                                                    != null) {
                                                                                missingId = R.id.dbg_rt_vertical;
                                                                                if (s_2.R(view, R.id.dbg_rt_vertical) != null) {
                                                                                    missingId = R.id.dbg_time_shift;
                                                                                    TextView timeShiftView = (TextView) s_2.R(view,
                                                                                            R.id.dbg_time_shift);
                                                                                    if (timeShiftView != null) {
                                                                                        missingId = R.id.dbg_tracks;
                                                                                        TextView tracksView = (TextView) s_2.R(view,
                                                                                                R.id.dbg_tracks);
                                                                                        if (tracksView != null) {
                                                                                            missingId = R.id.dbg_volume;
                                                                                            TextView volumeView = (TextView) s_2.R(view,
                                                                                                    R.id.dbg_volume);
                                                                                            if (volumeView != null) {
                                                                                                // The root must be a ConstraintLayout, or this cast
                                                                                                // throws ClassCastException.
                                                                                                ConstraintLayout layout = (ConstraintLayout) view;
                                                                                                missingId = R.id.horiz_bottom_guideline;
                                                                                                if ((Guideline) s_2.R(view,
                                                                                                        R.id.horiz_bottom_guideline) != null) {
                                                                                                missingId = R.id.horiz_top_guideline;
                                                                                                if ((Guideline) s_2.R(view,
                                                                                                        R.id.horiz_top_guideline) != null) {
                                                                                                missingId = R.id.left_guideline;
                                                                                                if ((Guideline) s_2.R(view,
                                                                                                        R.id.left_guideline) != null) {
                                                                                                missingId = R.id.right_guideline;
                                                                                                if ((Guideline) s_2.R(view,
                                                                                                        R.id.right_guideline) != null) {
                                                                                                // Only this path assigns the final fields binding
                                                                                                // and viewModel. Every other path falls through to
                                                                                                // the throw, so a constructed controller always has
                                                                                                // both.
                                                                                                binding = new DebugViewBinding(layout, decodersView,
                                                                                                        deviceAndVersionView, exoplayerEventsView,
                                                                                                        framesDroppedView, loaderView, memoryStatsView,
                                                                                                        overlayLayoutView, playerAllocatedView,
                                                                                                        playerStateView, timeShiftView, tracksView,
                                                                                                        volumeView);
                                                                                                viewModel = new DebugOverlayViewModel(tvInputService, videoOverlay);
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
        // Reached only when a required view is missing. The full resource name makes the message
        // point at the layout entry rather than a raw integer id.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Subscribes the debug overlay to the given player's streams.
     * Previous subscriptions are cleared on every call.
     */
    public final void bind(final PlayerController player) {
        final DebugOverlayViewModel vm = viewModel;
        final oh.b_2 frameStats = vm.frameStats;
        // This runs before the null check, so bind(null) still calls f() on frameStats and then
        // adds nothing to it.
        frameStats.f();

        if (player != null) {
            // The listener is created and attached once per player. Later binds to the same player
            // reuse sessionAdapter and do not call attachListeners again.
            if (player.sessionAdapter == null) {
                player.sessionAdapter = new PlayerStateListener();
                player.attachListeners();
            }

            final PlayerStateListener playerListener = player.sessionAdapter;
            // This single ErrorLogConsumer receives errors from every stream wired in this call.
            final ErrorLogConsumer errorConsumer = new ErrorLogConsumer(25);
            final ni.e_2 debugText = vm.debugText;
            // Skip when the debug text processor has already terminated with an error.
            final boolean debugTextFailed = debugText.a.get() == ni.e_2.n && debugText.c != null;
            final sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;

            // Only the static-info stream depends on debugTextFailed. All the streams below are
            // wired either way.
            if (!debugTextFailed) {
                mh.h_2 staticInfo = mh.h_2.g(
                        playerListener.userAgent.q(),
                        playerListener.libraryVersion.q(),
                        playerListener.scheduler.q(),
                        new DebugInfoFormatter(vm, 2));
                wh.p_2 staticInfoStage = new wh.p_2<>(staticInfo);
                mh.h_2 staticInfoHandled = new bi.j_2<>(staticInfoStage, errorConsumer).q();
                t0_2 staticInfoSafe = new t0_2<>(staticInfoHandled);
                frameStats.b(new x0_2<>(staticInfoSafe).l(new ProcessorConsumer(debugText, 18), emptyConsumer));
            }

            mh.h_2 logMessages = playerListener.logSubject.O(5).j(new DebugTextMapper(14));
            TimeUnit unit = TimeUnit.MILLISECONDS;
            b0_2 scheduler = mi.a_2.b;
            if (unit == null) {
                throw new NullPointerException("unit is null");
            }
            if (scheduler == null) {
                throw new NullPointerException("scheduler is null");
            }
            mh.h_2 bufferedLogs = new d1_2<>(logMessages, unit, scheduler);
            DebugTextMapper logBatchMapper = new DebugTextMapper(15);
            c0_2 logBatchStage = new c0_2<>(logBatchMapper);
            int bufferSize = mh.h_2.a;
            i0_2 logText = bufferedLogs.m(logBatchStage, false, bufferSize, bufferSize)
                    .t(new DebugTextMapper(16))
                    .t(new DebugOverlayViewModel.LinesFormatter());
            sh.a_2.h_2 emptyAction = sh.a_2.c;
            // Each text stream from here on has the same shape: errors go to errorConsumer, the
            // stream is wrapped in t0_2, and one subscriber feeds one view-model field. That
            // subscriber is then passed to frameStats.
            wh.l_2 logTextEach = new wh.l_2<>(logText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 logTextSafe = new t0_2<>(logTextEach);
            ni.b_2<String> deviceName = vm.deviceName;
            TextConsumer deviceNameConsumer = new TextConsumer(deviceName, 0);
            ei.c_2 deviceNameSubscriber = new ei.c_2<>(deviceNameConsumer, emptyConsumer);
            logTextSafe.x(deviceNameSubscriber);
            frameStats.b(deviceNameSubscriber);

            mh.h_2 playerState = playerListener.playerState.O(5);
            mh.h_2 decoderStats = playerListener.decoderStats.O(5);
            DebugInfoFormatter videoInfoFormatter = new DebugInfoFormatter(vm, 0);
            mh.h_2 videoInfoText = mh.h_2.h(new sh.a_2.a_3<>(videoInfoFormatter), playerState, decoderStats);
            wh.l_2 videoInfoEach = new wh.l_2<>(videoInfoText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 videoInfoSafe = new t0_2<>(videoInfoEach);
            ni.b_2<CharSequence> videoInfo = vm.videoInfo;
            TextConsumer videoInfoConsumer = new TextConsumer(videoInfo, 1);
            ei.c_2 videoInfoSubscriber = new ei.c_2<>(videoInfoConsumer, emptyConsumer);
            videoInfoSafe.x(videoInfoSubscriber);
            frameStats.b(videoInfoSubscriber);

            mh.h_2 seekEvents = playerListener.seekEvents.O(5);
            mh.h_2 positionStream = playerListener.positionStream.O(5);
            mh.h_2 volume = playerListener.volume.O(5);
            mh.h_2 bufferedRange = playerListener.bufferedRange.O(5);
            mh.h_2 isRebuffering = playerListener.isRebuffering.O(5);
            DebugTextCombiner playerTextCombiner = new DebugTextCombiner(18);
            mh.h_2 playerText = mh.h_2.h(new sh.a_2.d<>(playerTextCombiner),
                    seekEvents, positionStream, volume, bufferedRange, isRebuffering);
            ArrayList list = new ArrayList<>(4);
            mh.h_2 errorTracking = mh.h_2.g(
                    playerListener.playbackStatus.O(5),
                    playerListener.bufferLevel.O(5),
                    playerListener.lastPositionMs.O(5),
                    new ListCollector(list, 12));
            DebugTextMapper positionMapper = new DebugTextMapper(18);
            i0_2 positionText = playerListener.currentPosition.t(positionMapper);
            StatusFormatter errorFormatter = new StatusFormatter(vm, 2);
            gg.b_2 playbackError = playerListener.playbackError;
            mh.h_2 errorText = new w0_2<>(playbackError, errorFormatter).O(5);
            DebugTextCombiner playerLinesCombiner = new DebugTextCombiner(17);
            if (playerText == null) {
                throw new NullPointerException("source1 is null");
            }
            if (errorTracking == null) {
                throw new NullPointerException("source2 is null");
            }
            mh.h_2 playerLinesText = mh.h_2.h(new sh.a_2.c_2<>(playerLinesCombiner),
                    playerText, errorTracking, positionText, errorText);
            wh.l_2 playerLinesEach = new wh.l_2<>(playerLinesText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 playerLinesSafe = new t0_2<>(playerLinesEach);
            ni.a_2<CharSequence> playerLines = vm.playerLines;
            SubjectConsumer playerLinesConsumer = new SubjectConsumer(playerLines, 3);
            ei.c_2 playerLinesSubscriber = new ei.c_2<>(playerLinesConsumer, emptyConsumer);
            playerLinesSafe.x(playerLinesSubscriber);
            frameStats.b(playerLinesSubscriber);

            // Media
            DebugInfoFormatter mediaFormatter = new DebugInfoFormatter(vm, 3);
            gg.b_2<String> mediaId = playerListener.mediaId;
            gg.b_2<Boolean> isPlayWhenReady = playerListener.isPlayWhenReady;
            mh.h_2 mediaText = u_2.g(playerListener.isLoading, playerListener.isSuppressed,
                    mediaId, isPlayWhenReady, mediaFormatter).O(5);
            wh.l_2 mediaEach = new wh.l_2<>(mediaText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 mediaSafe = new t0_2<>(mediaEach);
            ni.a_2<CharSequence> mediaLines = vm.mediaLines;
            SubjectConsumer mediaConsumer = new SubjectConsumer(mediaLines, 4);
            ei.c_2 mediaSubscriber = new ei.c_2<>(mediaConsumer, emptyConsumer);
            mediaSafe.x(mediaSubscriber);
            frameStats.b(mediaSubscriber);

            i0_2 formatText = playerListener.mediaFormat.O(5).t(new DebugTextMapper(17));
            wh.l_2 formatEach = new wh.l_2<>(formatText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 formatSafe = new t0_2<>(formatEach);
            ni.a_2<CharSequence> formatLines = vm.formatLines;
            SubjectConsumer formatConsumer = new SubjectConsumer(formatLines, 5);
            ei.c_2 formatSubscriber = new ei.c_2<>(formatConsumer, emptyConsumer);
            formatSafe.x(formatSubscriber);
            frameStats.b(formatSubscriber);

            mh.h_2 playbackSpeed = playerListener.playbackSpeed.O(5);
            i0_2 speedText = new wh.j_2<>(playbackSpeed).t(new StatusFormatter(vm, 0));
            wh.l_2 speedEach = new wh.l_2<>(speedText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 speedSafe = new t0_2<>(speedEach);
            ni.a_2<CharSequence> speedLines = vm.speedLines;
            SubjectConsumer speedConsumer = new SubjectConsumer(speedLines, 6);
            // Unlike the subscribers above, the speed and render subscribers pass errorConsumer as
            // the second argument of ei.c_2 instead of emptyConsumer.
            ei.c_2 speedSubscriber = new ei.c_2<>(speedConsumer, errorConsumer);
            speedSafe.x(speedSubscriber);
            frameStats.b(speedSubscriber);

            i0_2 renderStats = playerListener.renderStats;
            i0_2 renderText = new wh.j_2<>(renderStats).t(new StatusFormatter(vm, 1));
            wh.l_2 renderEach = new wh.l_2<>(renderText, emptyConsumer, errorConsumer, emptyAction);
            mh.h_2 renderSafe = new t0_2<>(renderEach);
            ni.a_2<CharSequence> renderLines = vm.renderLines;
            SubjectConsumer renderConsumer = new SubjectConsumer(renderLines, 7);
            ei.c_2 renderSubscriber = new ei.c_2<>(renderConsumer, errorConsumer);
            renderSafe.x(renderSubscriber);
            frameStats.b(renderSubscriber);

            // Refreshed once per second
            r0_2 ticks = u_2.w(1000L, 1000L, unit, scheduler);
            gg.c_2 resetEvents = playerListener.resetEvents;
            sh.a_2.t_2 timestamper = new sh.a_2.t_2<>(unit, scheduler);
            // The summary text combines the one-second ticks with resetEvents mapped through
            // timestamper, using the same unit and scheduler, and is formatted by
            // DebugInfoFormatter mode 1.
            zh.s_2 summaryText = u_2.i(ticks, new w0_2<>(resetEvents, timestamper), new DebugInfoFormatter(vm, 1)).n();
            u_2 summarySafe = new zh.u_2<>(summaryText, emptyConsumer, errorConsumer, emptyAction, emptyAction).C();
            ni.a_2<CharSequence> summaryLines = vm.summaryLines;
            // This subscription is made through F with errorConsumer passed directly, rather than
            // through an ei.c_2 subscriber as above. It still goes to frameStats.
            frameStats.b(summarySafe.F(new SubjectConsumer(summaryLines, 8), errorConsumer, emptyAction));
        }
    }

    /**
     * Feeds the time-shift state text into vm.volumeLines. f() is called on playerStats, not
     * frameStats, so this call and bind each act only on their own holder.
     */
    public final void bindTimeShift(TimeShiftController timeShiftController) {
        final DebugOverlayViewModel vm = viewModel;
        final oh.b_2 playerStats = vm.playerStats;
        playerStats.f();
        final ErrorLogConsumer errorConsumer = new ErrorLogConsumer(26);
        final sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
        final u_2 timeShiftText;

        // A null controller is valid and skips the BuildFlags check. The text source is then built
        // from an empty string.
        if (timeShiftController == null) {
            timeShiftText = u_2.x("");
        } else {
            // Precondition: a non-null controller requires BuildFlags.timeShiftApiAvailable.
            // Otherwise this throws after playerStats.f() has already run and before anything new
            // is subscribed.
            if (!BuildFlags.timeShiftApiAvailable) {
                throw new IllegalStateException("Time-shift API is not available");
            }
            u_2 timeShiftState = u_2.h(
                    timeShiftController.playing.n(),
                    timeShiftController.paused.n(),
                    timeShiftController.position.n(),
                    new DebugTextCombiner(19));
            sh.a_2.h_2 emptyAction = sh.a_2.c;
            timeShiftText = new zh.u_2<>(timeShiftState, emptyConsumer, errorConsumer, emptyAction, emptyAction).C();
        }

        ni.a_2<CharSequence> volumeLines = vm.volumeLines;
        // The third argument here is ViewModelAction(vm, 6), where bind passes emptyAction.
        playerStats.b(timeShiftText.F(new SubjectConsumer(volumeLines, 9), errorConsumer, new ViewModelAction(vm, 6)));
    }
}
