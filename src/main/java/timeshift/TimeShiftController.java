/*
 * Base for time-shift controllers that pause, seek and resume a player's playback. On creation it
 * registers itself as a PlayerController listener and builds a PlaybackPositionTracker that maps
 * player positions to absolute ones. Pause state lives in pausePos: pause copies pauseStartPos
 * into it after the subclass's prepareForPause, and clearPause resets it. Each of these changes is
 * published on pausedSubject, and the pause is timed with a PerfTracer trace. Subclasses supply
 * buffering, seeking and resuming; destroy detaches the listeners, cancels any pause and completes
 * the buffered subjects.
 */
package timeshift;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.events.TimeShiftPause;
import app.playback.MediaSourceInfo;
import app.playback.PlaybackSelection2;
import app.playback.PlayerController;
import app.playback.PlayerLoadController;
import app.playback.RecoverPlan;
import app.playback.TimeFormat;
import app.tvcontent.RecordingBase;
import app.tvinput.TimeShiftSession;
import analytics.AnalyticsHub;
import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.soltedor.R;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.common.base.Preconditions;

import debug.DebugLogger;
import perf.PerfTracer;
import playback.loadcontrol.BufferedLoadControl;
import playback.loadcontrol.DynamicLoadControl;
import analytics.Analytics;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public abstract class TimeShiftController implements PlayerController.Listener {

    public static final Logger LOG = LoggerFactory.getLogger("TimeShiftController");

    /**
     * Times in milliseconds; twoSecondsMs is the duration margin used by hasEnoughBuffer.
     */
    public static final long oneSecondMs = TimeUnit.SECONDS.toMillis(1);
    public static final long threeSecondsMs = TimeUnit.SECONDS.toMillis(3);
    public static final long twoSecondsMs = 2 * oneSecondMs;
    /**
     * Boxed unset position, used as the initial value of the two buffered subjects.
     */
    public static final Long unknownPosition = -9223372036854775807L;

    public final PlayerController player;
    public final PlayerLoadController playbackState;
    public final ControllerListener host;

    public final PlaybackPositionTracker positionTracker;
    public final PerfTracer playerEvents = Analytics.perfTracer();
    public final AnalyticsHub statusNotifier = Analytics.hub();

    /**
     * Position позиция начала паузы.
     */
    public long pauseStartPos = -9223372036854775807L;

    /**
     * pausePos реальная позиция, в которой стоит пауза.
     */
    public long pausePos = -9223372036854775807L;
    /**
     * Starts at false; pause emits true and clearPause emits false, and new subscribers get the
     * latest value.
     */
    public final BehaviorSubject<Boolean> pausedSubject = BehaviorSubject.createDefault(Boolean.FALSE);

    public final BehaviorSubject<Long> bufferedDurationSubject = BehaviorSubject.createDefault(unknownPosition);
    public final BehaviorSubject<Long> bufferedSizeSubject = BehaviorSubject.createDefault(unknownPosition);

    /**
     * Trace of the current pause; pause sets it only once the controller is really paused, and
     * clearPause stops and clears it.
     */
    @Nullable
    public PerfTracer.PerfTrace pauseProgress;


    /**
     * Creates time shift controller for the player.
     *
     * @param aPlayer player.
     * @param aHost   time shift playback lifecycle event listener.
     */
    public TimeShiftController(@NonNull PlayerController aPlayer,
                               @NonNull ControllerListener aHost) {
        player = aPlayer;
        playbackState = player.eventHandler;
        host = aHost;

        positionTracker = new PlaybackPositionTracker(player);

        // Registering here means the controller receives player events from construction on;
        // destroy removes it again.
        player.addListener(this);
    }

    /**
     * @return true if paused and the buffer filled during the pause is close to its limit
     * (by duration or by allocated bytes).
     */
    public final boolean hasEnoughBuffer() {
        // Only a pause fills the buffer this way, so when not paused, or when there is no player,
        // this reports false.
        if (!isPaused()) {
            return false;
        }

        final PlayerLoadController playbackState = this.playbackState;

        final SimpleExoPlayer exoPlayer = playbackState.player.player;
        if (exoPlayer == null) {
            return false;
        }

        final long bufferedPos = exoPlayer.getBufferedPosition();
        final long currentPos = exoPlayer.getCurrentPosition();
        final long bufferedDuration = bufferedPos - currentPos;

        final Logger log = PlayerLoadController.LOG;
        // Unset positions, or a buffered position behind the current one, are logged and treated
        // as not enough buffer.
        if (bufferedPos == -9223372036854775807L || currentPos == -9223372036854775807L || bufferedDuration < 0) {
            log.warn("Unexpected pos: {}, buffered pos: {}",
                    TimeFormat.formatSeconds(exoPlayer.getCurrentPosition(), false),
                    TimeFormat.formatSeconds(bufferedPos, false));
            return false;
        }

        final DynamicLoadControl dynamicLoadControl = playbackState.loadControl;
        Objects.requireNonNull(dynamicLoadControl);
        // Limits come from the newest BufferedLoadControl instance; playbackState.loadControl is
        // only required to be non-null.
        final BufferedLoadControl bufferedLoadControl = DynamicLoadControl.instances.getLast();

        //  Проверка по длительности
        {
            // Example: maxBufferMs 60000 with 58500 ms buffered leaves 1500, which is within
            // twoSecondsMs, so the buffer counts as full.
            final long leftToFill = bufferedLoadControl.maxBufferMs - bufferedDuration;
            if (leftToFill <= twoSecondsMs) {
                log.warn("Buffer (duration): only {} left", TimeFormat.formatSeconds(leftToFill, false));
                return true;
            }
        }

        //  Если что, по количеству байт
        {
            // Second check: the target bytes minus the bytes already allocated; 2 MiB or less left
            // also counts as full.
            int byteLeftToFill = bufferedLoadControl.targetBufferBytes
                    - ((DefaultAllocator) bufferedLoadControl.getAllocator()).getTotalBytesAllocated();

            if (byteLeftToFill <= 2 * 1024 * 1024) { // 2Mb
                log.warn("Buffer (allocations): only {} bytes left", byteLeftToFill);
                return true;
            }
        }

        return false;
    }

    /**
     * True while the player plays a live stream; the start reported for it is kept behind the
     * current position.
     */
    public boolean isLive() {
        SimpleExoPlayer exoPlayer = player.player;
        return exoPlayer != null && exoPlayer.isCurrentMediaItemLive();
    }

    public final boolean isPaused() {
        // pausePos is the only pause flag: any value other than the unset one means paused.
        return pausePos != -9223372036854775807L;
    }

    public final void clearPause() {
        Preconditions.checkState(isPaused());
        // Order: emit false, reset pausePos, let the subclass add buffer figures to the still
        // running trace, then stop the trace and drop it.
        pausedSubject.onNext(false);

        pausePos = -9223372036854775807L;

        addPauseInfo(pauseProgress);

        pauseProgress.stop();
        pauseProgress = null;
    }

    public final void pause() {

        if (isPaused()) {
            LOG.warn("Already paused. Ignore.");
            return;
        }

        SimpleExoPlayer exoPlayer = player.player;
        Objects.requireNonNull(exoPlayer);

        LOG.debug("Pausing at: {} (pos: {})",
                TimeFormat.formatTimestamp(positionTracker.getCurrentPosition()),
                TimeFormat.formatSeconds(exoPlayer.getCurrentPosition(), false));

        // With NEXT_SYNC, later seeks snap to the first sync frame at or after the target.
        exoPlayer.setSeekParameters(SeekParameters.NEXT_SYNC);

        // prepareForPause runs while still unpaused, because the in-memory subclass checks that
        // state.
        prepareForPause();

        // The pause lands at pauseStartPos; if that is still unset, the controller stays unpaused,
        // no true is emitted and no trace starts.
        pausePos = pauseStartPos;

        if (isPaused()) {
            pausedSubject.onNext(true);
        }

        // The pause event is dispatched either way, with the player position when paused and -1
        // otherwise.
        statusNotifier.dispatch(new TimeShiftPause(getTypeName(),
                (pausePos == -9223372036854775807L) ? -1L : exoPlayer.getCurrentPosition()));

        if (!isPaused()) {
            return;
        }

        pauseProgress = playerEvents.startTrace(R.string.fb_perf_time_shift_paused);

        pauseProgress.start();
    }

    public void cancelPause() {
        // Clearing the start first means a later pause without a new start position does not
        // pause.
        pauseStartPos = -9223372036854775807L;

        if (isPaused()) {
            clearPause();
        }

        // After this call the controller is not paused, whether or not it was before.
        Preconditions.checkState(pausePos == -9223372036854775807L);
    }

    public abstract String getTypeName();

    public abstract void prepareForPause();

    public abstract void addPauseInfo(@Nullable PerfTracer.PerfTrace pauseProgress);

    public abstract void resumePlayback() throws SrcEvaluateException, RecordingExpiredException;

    public abstract long getPosition();

    public abstract long getEndPosition();

    /**
     * Seeks to a new position.
     *
     * @param position   the new position.
     * @return actual position or -9223372036854775807L if cannot seek.
     */
    public abstract long seekTo(long position) throws SrcEvaluateException, RecordingExpiredException;

    public abstract long getCurrentPosition();

    @CallSuper
    public void destroy() {
        final PlaybackPositionTracker positionTracker = this.positionTracker;
        final PlayerController trackedPlayer = positionTracker.player;
        final SimpleExoPlayer exoPlayer = trackedPlayer.player;
        // The position tracker is detached from the ExoPlayer, when one exists, and from the
        // PlayerController before this controller removes itself.
        if (exoPlayer != null) {
            exoPlayer.removeListener(positionTracker);
        }
        trackedPlayer.removeListener(positionTracker);
        player.removeListener(this);
        // cancelPause is overridable, so subclass overrides also run here, before the buffered
        // subjects complete.
        cancelPause();
        bufferedDurationSubject.onComplete();
        bufferedSizeSubject.onComplete();

        DebugLogger.log(this, "Time-shift controller is going to be destroyed");
    }

    public Completable playRecording(@NonNull RecordingBase rec) {
        // Controllers that can play recordings override this; the default reports failure through
        // an error Completable instead of throwing.
        return Completable.error(new IllegalStateException("Playback of recorded program is not supported"));
    }

    /**
     * Seeks to the default position of the current window.
     *
     * @return new absolute position.
     */
    public final long seekToCurrent() {
        SimpleExoPlayer t = player.player;
        Objects.requireNonNull(t);

        final Timeline.Window window = positionTracker.window;
        // An absolute target exists only when the window's presentation start is known and
        // non-zero; it is the window's default position made absolute by the tracker.
        final long position = (window.presentationStartTimeMs != 0L
                && window.presentationStartTimeMs != C.TIME_UNSET)
                ? positionTracker.toAbsolutePosition(C.usToMs(window.defaultPositionUs))
                : -9223372036854775807L;
        final long periodStart = positionTracker.getPeriodStartTime();
        // The relative value is used only in the log line below.
        final long relativePosition =
                ((position != -9223372036854775807L) && (periodStart != -9223372036854775807L))
                        ? (position - periodStart) : -9223372036854775807L;

        LOG.debug("Seeking to: {} (pos: {}). Buffered: {}",
                TimeFormat.formatTimestamp(position),
                TimeFormat.formatSeconds(relativePosition, false),
                TimeFormat.formatSeconds(t.getBufferedPosition(), false));
        // Passing the unset value makes ExoPlayer seek to the window's default position, so the
        // seek happens even when the returned absolute position is unset.
        t.seekTo(t.getCurrentWindowIndex(), -9223372036854775807L);

        return position;
    }


    /////////////////////////
    /// PLAYER LISTENERS  ///
    /////////////////////////
    @Override
    public final void onPlayerCreated(SimpleExoPlayer player) {
    }

    /**
     * Empty and non-final so subclasses can react to playing changes; most other callbacks here
     * are final and empty.
     */
    @Override
    public void onPlayingChanged(boolean playing) {
    }

    @Override
    public final void onBufferingChanged(boolean isBuffering) {
    }

    @Override
    public final void onTracksChanged(@NonNull PlaybackSelection2 playbackSelection) {
    }

    @Override
    public final void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo loadEventInfo, long loadDurationHintUs) {

    }

    @Override
    public final void onCues(@NonNull List cues) {
    }

    @Override
    public final void onVideoSizeChanged() {
    }

    @Override
    public final void onFirstFrameRendered() {
    }

    @Override
    public final void onMediaInfoChanged(@NonNull MediaSourceInfo mediaSourceInfo) {
    }

    @Override
    public final void onPlayerError(Throwable exc, @NonNull RecoverPlan hint) {
    }

    @Override
    public final void onPlayerReleasing(@NonNull SimpleExoPlayer player) {
        LOG.trace("onPlayerRelease");

        // When the player is released, the pause is cancelled and the host, which must be a
        // TimeShiftSession, stops this controller.
        cancelPause();

        ((TimeShiftSession) host).stopController();
    }

    public interface ControllerListener {
    }
}
