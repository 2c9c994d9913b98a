package app.playback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.Cue;
import app.playback3.LoadErrorHandlingPolicy;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.io.FileUtils;
import analytics.Analytics;
import perf.PerfTracer;
import app.time.Durations;
import player.settings.PlayerSettings;
import playback.loadcontrol.BufferedLoadControl;
import playback.loadcontrol.DynamicLoadControl;
import playback.loadcontrol.LoadControlFactory;

/**
 * Dispatches player buffer parameters depending on {@link PlayerController} events
 */
public final class PlayerLoadController implements PlayerController.Listener {

    /**
     * Tagged with the simple class name.
     */
    public static final Logger LOG = LoggerFactory.getLogger(
            PlayerLoadController.class.getSimpleName()
    );

    /**
     * Set on any buffering start and cleared only when a new player is created.
     */
    public boolean extendedLoading;
    public final PlayerController player;
    public final PlayerSettings bandwidth;

    public final PerfTracer allocator = Analytics.perfTracer();

    // Switches between the default and an extended load control
    public final DynamicLoadControl loadControl;

    public PlayerLoadController(PlayerSettings bandwidth, PlayerController player) {
        this.bandwidth = bandwidth;
        this.player = player;

        // Default control: a 50000 ms (50 s) maximum buffer and 144310272 bytes (137.625 MiB) of
        // buffer memory.
        loadControl = new DynamicLoadControl(LoadControlFactory.createLoadControl(bandwidth, null, 50000, 144310272));

        // Registers last, after loadControl is assigned, so callbacks see a fully set field.
        player.addListener(this);
    }

    @Override
    public void onMediaInfoChanged(@Nullable MediaSourceInfo mediaInfo) {
        // ignore
    }

    @Override
    public void onCues(@NonNull List<Cue> cues) {
        // ignore
    }

    @Override
    public void onTracksChanged(@NonNull PlaybackSelection2 selection) {
        // ignore
    }

    /**
     * Drops extended load controls and, if both limits are positive,
     * switches to a new load control with these limits.
     * @param bufferMaxMs maximum allowed buffer size
     * @param memoryBytes maximum allowed buffer memory
     */
    public final void setBufferSizes(int bufferMaxMs, int memoryBytes) {
        // release extended load controls, the default one stays
        ArrayDeque<BufferedLoadControl> loadControls;
        // Pops controls under the shared deque's lock until one is left; that first entry is the
        // default control, which the player uses again. An empty deque also ends the loop.
        synchronized (DynamicLoadControl.LOAD_CONTROLS) {
            while (true) {
                loadControls = DynamicLoadControl.LOAD_CONTROLS;
                if (loadControls.size() <= 1) {
                    break;
                }
                DynamicLoadControl.releaseLast();
            }
            loadControl.delegate = loadControls.getLast();
        }

        // A zero or negative limit only restores the default control.
        if (bufferMaxMs <= 0 || memoryBytes <= 0) {
            LOG.debug("Default load control was restored");
            return;
        }

        LOG.debug(
                "Switching to extended load control with maxBuffer: {}/{}",
                Durations.format(bufferMaxMs, false),
                FileUtils.byteCountToDisplaySize(memoryBytes)
        );

        // The new control reuses the allocator of the control left in the deque. getLast throws
        // NoSuchElementException on an empty ArrayDeque, so at least one control must remain.
        loadControl.addLoadControl(LoadControlFactory.createLoadControl(bandwidth, loadControls.getLast().allocator, bufferMaxMs, memoryBytes));
    }

    @Override
    public void onLoadStarted(@NotNull LoadErrorHandlingPolicy.LoadErrorInfo loadEventInfo, long delayMs) {
        // ignore
    }

    /**
     * Remembers that the player has been buffering.
     */
    @Override
    public void onBufferingChanged(boolean buffering) {
        // A false value does not clear the flag.
        if (buffering) {
            extendedLoading = true;
        }
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        // ignore
    }

    @Override
    public void onVideoSizeChanged() {
        // ignore
    }

    @Override
    public void onFirstFrameRendered() {
        // ignore
    }

    @Override
    public void onPlayerCreated(@NonNull SimpleExoPlayer player) {
        // Each new player starts without the flag.
        extendedLoading = false;
    }

    @Override
    public void onPlayerReleasing(@NonNull SimpleExoPlayer player) {
        // ignore
    }

    @Override
    public void onPlayerError(@NonNull Throwable error, @Nullable RecoverPlan recoverStrategy) {
        // ignore
    }
}
