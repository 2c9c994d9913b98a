/*
 * Maps the player's content position to an absolute wall-clock time in ms by learning when the
 * current timeline window began. It registers itself on the PlayerController and on that
 * controller's current SimpleExoPlayer, re-attaching to each new player via onPlayerCreated, and
 * recomputes the start on every timeline change. The start comes from the window's own
 * presentationStartTimeMs when present, otherwise from the PositionSource, otherwise from a guess
 * built from the live edge. toAbsolutePosition and getCurrentPosition then add the content
 * position to that start. The window and period fields are reused buffers that updateStartTime
 * fills and getStartTime reads.
 */
package timeshift;

import app.playback.MediaSourceInfo;
import app.playback.PlayerController;
import app.playback.PlaybackSelection2;
import app.playback.RecoverPlan;
import app.playback.TimeFormat;

import checks.Assertions;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;





import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks absolute playback position.
 * <p>
 * Only a single window is expected in the timeline.
 */
public final class PlaybackPositionTracker implements PlayerController.Listener, Player.Listener {

    /**
     * Sentinel for an unknown time, equal to ExoPlayer's C.TIME_UNSET, so it compares directly
     * with the values the player returns.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    public static final Logger LOG = LoggerFactory.getLogger("PlaybackPos");

    public final PlayerController player;

    public PlaybackPositionTracker(PlayerController player) {
        this.player = player;

        // The controller listener reaches players created later through onPlayerCreated. An
        // already existing player is hooked up and read at once, with any earlier guess reset.
        player.addListener(this);
        SimpleExoPlayer p = player.player;
        if (p != null) {
            p.addListener(this);
            updateStartTime(p.getCurrentTimeline(), true);
        }
    }

    /**
     * Absolute window start time.
     */
    public long windowStartTime = TIME_UNSET;
    /**
     * Filled in place by updateStartTime from window 0. Until then its presentationStartTimeMs is
     * zero, which getStartTime treats as not ready.
     */
    public final Timeline.Window window = new Timeline.Window();
    /**
     * Filled from the player's current period. Its positionInWindowUs shifts windowStartTime in
     * getStartTime.
     */
    public final Timeline.Period period = new Timeline.Period();

    /**
     * Gets the absolute start time of the first period in the window, or
     * {@link #TIME_UNSET} if it is not known yet.
     */
    public final long getStartTime() {
        // A zero presentationStartTimeMs is treated as "window not filled yet", so nothing derived
        // from it is returned.
        long presentationStartTimeMs = window.presentationStartTimeMs;
        //noinspection ConstantConditions
        if ((presentationStartTimeMs != 0) == false) {
            // This is not yet set.
            return TIME_UNSET;
        }

        // A start time published by the stream itself takes priority over any stored guess.
        if (presentationStartTimeMs != TIME_UNSET) {
            return presentationStartTimeMs;
        }

        long startTime = windowStartTime;
        if (startTime != TIME_UNSET) {
            // The period's offset in the window, converted from µs to ms, is subtracted. For
            // example, 1,000,000 ms with a positionInWindowUs of 2,000,000 gives 998,000 ms.
            return startTime - C.usToMs(period.positionInWindowUs);
        }

        return TIME_UNSET;
    }

    /**
     * Same as {@link #getStartTime()}.
     */
    public final long getPeriodStartTime() {
        return getStartTime();
    }

    /**
     * Supplies an externally known start, which updateStartTime consults only when the window
     * lacks presentationStartTimeMs. TimeShiftCatchup installs itself here.
     */
    public PositionSource positionSource = PositionSource.UNSET;

    /**
     * Preference order is the window's own presentationStartTimeMs (windowStartTime then stays
     * TIME_UNSET), then positionSource, then a guess from the live edge. An existing guess is kept
     * unless resetStartTimeGuess is set.
     */
    public final void updateStartTime(Timeline timeline, boolean resetStartTimeGuess) {
        if (resetStartTimeGuess) {
            // reset.
            windowStartTime = TIME_UNSET;
        }

        // An empty timeline discards the start even when no reset was asked for.
        if (timeline.isEmpty()) {
            LOG.debug("Got empty timeline. Reset window start time.");
            windowStartTime = TIME_UNSET;
            return;
        }

        boolean processTimeline;
        int windowCount = timeline.getWindowCount();
        // Here p is used without a null check, so a player must exist whenever a non-empty
        // single-window timeline arrives. A period index of -1 leaves the period buffer as it was.
        if (windowCount == 1) {
            SimpleExoPlayer p = player.player;
            timeline.getWindow(0, window);

            int periodIndex = p.getCurrentPeriodIndex();
            if (periodIndex != -1) {
                timeline.getPeriod(periodIndex, period, false /* setIds */);
            }

            processTimeline = true;
        } else {
            // The start stays unknown until a later timeline has exactly one window.
            LOG.warn("Unexpected number of windows: {}. Reset window start time.", windowCount);
            windowStartTime = TIME_UNSET;
            processTimeline = false;
        }

        if (!processTimeline) {
            return;
        }

        SimpleExoPlayer p = player.player;
        if (window.presentationStartTimeMs != TIME_UNSET) {
            // The window provides the start time itself.
            windowStartTime = TIME_UNSET;
            return;
        }

        // A stored guess with no reset returns early. This keeps the guess from moving on every
        // refresh of a live window.
        if (resetStartTimeGuess || windowStartTime == TIME_UNSET) {
            // use period start time provided by the position source
            long startTimeFromSource = positionSource.getPeriodStartTime();
            if (startTimeFromSource != TIME_UNSET) {
                windowStartTime = startTimeFromSource;
                LOG.debug("Started with period start time: {}", TimeFormat.formatTimestamp(startTimeFromSource));
                return;
            }
        } else {
            // will not update start time in this case
            return;
        }

        Assertions.checkState("Timeline was not initialized yet", window.presentationStartTimeMs != 0);
        Assertions.checkState(window.presentationStartTimeMs == TIME_UNSET);

        long diffInMs;
        Timeline timeline2 = p.getCurrentTimeline();
        if (!timeline2.isEmpty()) {
            // diffInMs is how far playback sits behind the live edge. With a known duration it is
            // duration minus content position, for example 60,000 − 45,000 = 15,000 ms. Otherwise
            // it is the live offset minus the position, clamped at zero. Non-live media or unknown
            // values leave it unset, and the next timeline change tries again.
            if (p.isCurrentMediaItemLive()) {
                long contentPosition = p.getContentPosition();
                if (contentPosition != TIME_UNSET) {
                    long windowDuration = p.getDuration();
                    if (windowDuration != TIME_UNSET) {
                        diffInMs = Math.max(0, windowDuration - contentPosition);
                    } else {
                        long liveOffset = p.getCurrentLiveOffset();
                        if (liveOffset != TIME_UNSET) {
                            long pendingLiveOffset = liveOffset - contentPosition;
                            if (pendingLiveOffset < 0) {
                                LOG.warn("Unexpected live offset: {}", pendingLiveOffset);
                            }

                            diffInMs = Math.max(0, pendingLiveOffset);
                        } else {
                            // Don't know what to do => nothing.
                            // It will re-try another time.
                            diffInMs = TIME_UNSET;
                        }
                    }
                } else {
                    // Don't know what to do => nothing. It will re-try another time.
                    diffInMs = TIME_UNSET;
                }
            } else {
                diffInMs = TIME_UNSET;
            }
        } else {
            diffInMs = TIME_UNSET;
        }

        // Guess = the window's current time in ms − content position − distance to the live
        // edge. For example, 1,000,000 − 45,000 − 15,000 = 940,000.
        if (diffInMs != TIME_UNSET) {
            // get the guess
            long windowStartTimeMs = window.getCurrentUnixTimeMs();
            // The device clock is used only in the log, to show its gap from the window's clock.
            long currentTimeMillis = System.currentTimeMillis();
            long positionCorrection = -p.getContentPosition();
            windowStartTime =
                windowStartTimeMs
                    + positionCorrection
                    - (diffInMs);

            LOG.debug("Started with period start time (from live edge): {}\n" +
                    "\tpos correction: {}\n" +
                    "\tlive offset correction: {}\n" +
                    "\tserver offset: {}",
                TimeFormat.formatTimestamp(windowStartTime),
                TimeFormat.formatSeconds(positionCorrection, false),
                TimeFormat.formatSeconds(-diffInMs, false),
                TimeFormat.formatSeconds(currentTimeMillis - windowStartTimeMs, false)
            );
        } else {
            LOG.debug("Unknown live offset. Wait.");
        }
    }

    /**
     * Computes the absolute media position from the given player position.
     */
    public final long toAbsolutePosition(long presentationPosition) {
        long periodStart = getStartTime();
        // If either side is unknown, the result is TIME_UNSET. Otherwise, for example, a start of
        // 940,000 plus a position of 45,000 gives 1,000,000.
        if (presentationPosition == TIME_UNSET || periodStart == TIME_UNSET) {
            return TIME_UNSET;
        }

        return periodStart + presentationPosition;
    }

    /**
     * Gets the absolute media position of the current player, if it is known.
     */
    public final long getCurrentPosition() {
        // Without a player there is no content position, so the absolute position is unknown.
        SimpleExoPlayer p = player.player;
        if (p == null) {
            return TIME_UNSET;
        }

        return toAbsolutePosition(p.getContentPosition());
    }

    public interface PositionSource {
        long getPeriodStartTime();

        /**
         * Default source that never knows a start, so updateStartTime falls through to the
         * live-edge guess.
         */
        PositionSource UNSET = new PositionSource() {
            @Override
            public long getPeriodStartTime() {
                return TIME_UNSET;
            }
        };
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        // reason 0: the playlist has changed
        boolean resetStartTime = (reason == 0);
        // Only reason 0 discards a stored guess; other timeline updates keep it.
        updateStartTime(timeline, resetStartTime);
    }

    @Override
    public final void onPlayerCreated(SimpleExoPlayer p) {
        // Keeps the Player.Listener registration following the controller's current
        // SimpleExoPlayer, so timeline events continue after a player is re-created.
        p.addListener(this);
    }

    @Override
    public final void onPlayerReleasing(SimpleExoPlayer p) {
        // Detaching before release stops callbacks from a player that is going away.
        p.removeListener(this);
    }

    /**
     * The remaining callbacks do nothing; only timeline changes and the player lifecycle affect
     * the tracked start.
     */
    @Override
    public final void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo loadSpecToUse, long totalConsumedBytes) {}

    @Override
    public final void onTracksChanged(Tracks tracks) {}

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters pp) {}

    @Override
    public final void onPlayerError(PlaybackException error) {}

    @Override
    public final void onFirstFrameRendered() {}

    @Override
    public final void onLoadingChanged(boolean isLoading) {}

    @Override
    public final void onPlayerError(Throwable error, RecoverPlan badSource) {}

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {}

    @Override
    public final void onRenderedFirstFrame() {}

    @Override
    public final void onBufferingChanged(boolean buffering) {}

    @Override
    public final void onPlayingChanged(boolean playing) {}

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}

    @Override
    public final void onPlaybackStateChanged(int state) {}

    @Override
    public final void onRepeatModeChanged(int repeatMode) {}

    @Override
    public final void onPlaybackSuppressionReasonChanged(int windowIndex) {}

    @Override
    public final void onMediaInfoChanged(MediaSourceInfo mediaInfo) {}

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public final void onCues(List cues) {}

    @Override
    public final void onMediaItemTransition(MediaItem item, int reason) {}


    @Override
    public final void onTracksChanged(PlaybackSelection2 tracks) {}

    @Override
    public final void onVideoSizeChanged() {}

    @Override
    public final void onPositionDiscontinuity(int reason) {}
}
