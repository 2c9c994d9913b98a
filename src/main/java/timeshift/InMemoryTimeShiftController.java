/*
 * Time-shift controller that pauses a stream while the player keeps its buffered media in memory.
 * A pause raises the load control's buffer limits to the config values and stops play-when-ready.
 * Cancelling the pause, destroying the controller or any change in playing state calls
 * setBufferSizes(-1, -1), and extendedLoadUsed makes each of these two steps run once until the
 * other runs. Seeks are clamped to what is already buffered and converted from absolute to
 * period-relative positions through the shared position tracker.
 */
package timeshift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.playback.PlayerController;
import app.playback.PlayerLoadController;
import app.playback.TimeFormat;
import app.tvinput.TimeShiftSession;
import app.tvstatus.TimeShiftStatusUtil;
import by.rennelor.iptv4atv.tvinput.service.configs.InMemoryConfig;
import by.rennelor.soltedor.R;
import perf.PerfTracer;
import playback.loadcontrol.DynamicLoadControl;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.common.base.Preconditions;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public final class InMemoryTimeShiftController extends TimeShiftController {

    public static final Logger LOG = LoggerFactory.getLogger("TimeShiftInMemory");

    /**
     * Set once the config buffer sizes are applied; it stops them being applied twice and tells
     * cancelPause and destroy whether a reset is needed.
     */
    public boolean extendedLoadUsed;
    @NonNull
    public final InMemoryConfig config;

    public InMemoryTimeShiftController(final PlayerController player,
                                       @NonNull final InMemoryConfig config,
                                       final ControllerListener host) {
        super(player, host);

        this.config = config;
    }

    @Override
    public String getTypeName() {
        return "in-memory";
    }

    @Override
    public void prepareForPause() {
        Preconditions.checkState(!isPaused());

        // A second prepareForPause before a reset only logs, so the config sizes are set once.
        if (!extendedLoadUsed) {
            playbackState.setBufferSizes(config.maxBufferMs(), config.maxBufferBytes());
            extendedLoadUsed = true;
        } else {
            LOG.debug("Already using larger buffers.");
        }

        // Playback halts through setPlayWhenReady(false) and not through a stop, so the player
        // keeps its buffered media.
        Preconditions.checkState(player.player != null);
        //noinspection ConstantConditions
        player.player.setPlayWhenReady(false);
    }

    @Override
    public void addPauseInfo(@Nullable PerfTracer.PerfTrace pauseProgress) {
        SimpleExoPlayer exoPlayer = player.player;
        if (exoPlayer == null) {
            return;
        }

        // clearPause calls this before it stops the trace, so both figures describe the buffer at
        // the moment the pause ends.
        long bufferedMs = exoPlayer.getBufferedPosition();
        long bufferedBytes = ((DefaultAllocator) playbackState.loadControl.getAllocator()).getTotalBytesAllocated();

        // Buffered milliseconds are recorded only when positive; the byte count from the allocator
        // is always recorded.
        if (bufferedMs > 0) {
            pauseProgress.put(R.string.fb_perf_time_shift_paused_buffered_ms, bufferedMs);
        }
        pauseProgress.put(R.string.fb_perf_time_shift_paused_buffered_bytes, bufferedBytes);
    }

    @Override
    public void resumePlayback() {
        Preconditions.checkState(isPaused());
        player.resumePlayback();
    }

    @Override
    public long getPosition() {
        return positionTracker.getCurrentPosition();
    }

    @Override
    public long getEndPosition() {
        // Returns Long.MIN_VALUE while paused with the buffer near its limit; otherwise it returns
        // the pause position when paused, or pauseStartPos when not.
        return hasEnoughBuffer() ? Long.MIN_VALUE : isPaused() ? pausePos : pauseStartPos;
    }

    @Override
    public long seekTo(long position) {
        final SimpleExoPlayer exoPlayer = player.player;
        // The buffered end is made absolute by the tracker; with no player it stays unset and the
        // seek is refused.
        final long bufferedEndAbsolutePos = (exoPlayer == null)
                ? -9223372036854775807L
                : positionTracker.toAbsolutePosition(exoPlayer.getBufferedPosition());
        if (bufferedEndAbsolutePos == -9223372036854775807L) {
            LOG.warn("Unknown buffered. Cannot seek.");
            return -9223372036854775807L;
        }

        final PlayerLoadController playbackState = this.playbackState;
        final boolean extendedLoading = playbackState.extendedLoading;
        Objects.requireNonNull(playbackState.loadControl);
        // The margin kept before the buffered end comes from the newest BufferedLoadControl: the
        // after-rebuffer margin while extended loading, otherwise the normal playback margin.
        // Example: buffered end 100000 and margin 2500 turn a request of 105000 into 97500, while
        // a request of 90000 is kept.
        final int safetyEndOffset = extendedLoading
                ? DynamicLoadControl.instances.getLast().bufferForPlaybackAfterRebufferMs
                : DynamicLoadControl.instances.getLast().bufferForPlaybackMs;

        // смещаем запрашиваемую позицию,
        // если запросили позицию, которая больше доступного буфера.
        position = Math.min(position, bufferedEndAbsolutePos - safetyEndOffset);

        final long periodStart = positionTracker.getPeriodStartTime();
        // Converts to a position inside the current period, e.g. 97500 with period start 90000
        // gives 7500; if either value is unset, no seek happens.
        final long relativePosition =
                ((position != -9223372036854775807L) && (periodStart != -9223372036854775807L))
                        ? (position - periodStart) : -9223372036854775807L;
        if (relativePosition == -9223372036854775807L) {
            TimeShiftController.LOG.warn("Failed to get position for seeking. Ignore.");
            return -9223372036854775807L;
        }
        SimpleExoPlayer t = player.player;
        Objects.requireNonNull(t);
        TimeShiftController.LOG.debug("Seeking to: {} (pos: {}). Buffered: {}",
                TimeFormat.formatTimestamp(position),
                TimeFormat.formatSeconds(relativePosition, false),
                TimeFormat.formatSeconds(t.getBufferedPosition(), false));
        // Seeks within the current window by the relative position and returns the clamped
        // absolute one.
        t.seekTo(t.getCurrentWindowIndex(), relativePosition);

        return position;
    }

    @Override
    public long getCurrentPosition() {
        // Not a pure getter: it seeks the player to the current window's default position and
        // returns that absolute position.
        return seekToCurrent();
    }

    @Override
    public void cancelPause() {
        // Resets only when the config sizes were applied, then clears the flag so the next pause
        // applies them again; super.cancelPause ends the pause itself.
        if (extendedLoadUsed) {
            playbackState.setBufferSizes(-1, -1);
            extendedLoadUsed = false;
        } else {
            LOG.debug("Extended load control is not used. Ignored.");
        }

        super.cancelPause();
    }

    @Override
    public void destroy() {
        // Same reset as cancelPause, done before the base class detaches its listeners.
        if (extendedLoadUsed) {
            playbackState.setBufferSizes(-1, -1);
            extendedLoadUsed = false;
        } else {
            LOG.debug("Extended load control is not used. Ignored.");
        }

        super.destroy();
    }

    @Override
    public void onPlayingChanged(boolean bPlaying) {
        // Any change of playing state first ends a pending pause and drops its larger buffers.
        cancelPause();

        SimpleExoPlayer exoPlayer = player.player;
        Objects.requireNonNull(exoPlayer);

        boolean dynamicWindow = false;
        if (bPlaying) {
            final Timeline timeline = exoPlayer.getCurrentTimeline();
            // The window counts as dynamic only while playing, with a non-empty timeline and a
            // dynamic current item.
            dynamicWindow = !timeline.isEmpty() && exoPlayer.isCurrentMediaItemDynamic();
        }

        // host must be a TimeShiftSession here; a dynamic window reports time-shift status 3 to
        // its TV session, otherwise the session stops this controller.
        final TimeShiftSession session = (TimeShiftSession) host;
        if (dynamicWindow) {
            TimeShiftStatusUtil.notifyTimeShiftStatus(session.tvSession, 3);
        } else {
            session.stopController();
        }
    }
}
