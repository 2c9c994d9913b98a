/*
 * Builds the debug overlay's text blocks as spannable text, through one object that serves as
 * three RxJava function types. The two-argument apply picks its branch from mode: mode 0 describes
 * loader state and bandwidth, and any other mode reports dropped frames from a timed sample. The
 * four-argument apply merges video and audio info lines. The three-argument apply builds the
 * device and version block and reads the app name through the owner's context.
 */
package app.debugview;

import android.text.SpannableStringBuilder;

import app.playback2.Bandwidth;
import app.playback2.DroppedFramesBase;
import app.playback2.TaskState;

import org.apache.commons.io.FileUtils;

import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.functions.Function4;
import io.reactivex.rxjava3.schedulers.Timed;

import checks.Assertions;
import support.util.ArrayUtils;
import app.playback.TimeFormat;

import java.util.concurrent.TimeUnit;

public final class DebugInfoFormatter implements BiFunction, Function3, Function4 {
    
    /**
     * Read only by the two-argument apply: 0 selects loader text and any other value selects
     * dropped frames.
     */
    public final int mode;
    /**
     * Used only by the three-argument apply, for the context that resolves the app name string.
     */
    public final DebugOverlayViewModel owner;

    public DebugInfoFormatter(DebugOverlayViewModel vmodel, int mode) {
        this.mode = mode;
        this.owner = vmodel;
    }

    @Override
    public final Object apply(Object first, Object second) {
        int i = this.mode;
        Object result;
        switch (i) {
            case 0:
                TaskState taskState = (TaskState) first;
                Bandwidth bandwidth = (Bandwidth) second;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The state's name() is lowercased for display after the "Loader: " prefix.
                builder.append("Loader: ").append(Assertions.toSpannable(taskState.name().toLowerCase()));
                // This is an identity comparison with the shared EMPTY_BANDWIDTH instance, so only
                // another instance adds the second line with loaded size, load time and estimated
                // bitrate.
                if (Bandwidth.EMPTY_BANDWIDTH != bandwidth) {
                    builder.append("\n").append(new SpannableStringBuilder().append(Assertions.toSpannable(FileUtils.byteCountToDisplaySize(bandwidth.getTotalBytesLoaded()))).append(" in ").append(Assertions.toSpannable(TimeFormat.formatSeconds(bandwidth.getTotalLoadTimeMs(), false))).append(". Est.: ").append(ArrayUtils.formatBitrate(bandwidth.getBitrateEstimate())));
                }
                result = builder;
                break;
    
            default:
                Long ticks = (Long) first;
                Timed timedValue = (Timed) second;
                long currentTimeMs = System.currentTimeMillis();
                // The 5000 ms window below compares the sample time with
                // System.currentTimeMillis(), so the sample's timestamp must be in milliseconds.
                Assertions.checkState(TimeUnit.MILLISECONDS.equals(timedValue.unit()));
                // Only samples taken within the last 5 seconds are shown
                if (Math.abs(currentTimeMs - timedValue.time()) <= 5000L) {
                    // Math.abs also accepts a sample stamped up to 5 s ahead of the current clock.
                    DroppedFramesBase dropFrame = (DroppedFramesBase) timedValue.value();
                    result = new SpannableStringBuilder().append("Frames dropped: ").append(Assertions.toSpannable(String.valueOf(dropFrame.getDroppedFrames())));
                } else {
                    // A stale sample yields a plain empty string instead of a builder, for example
                    // one stamped 6000 ms ago, so callers must accept any CharSequence.
                    result = "";
                }
                break;
        }

        return result;
    }

    @Override
    public final Object apply(Object audioValue, Object hasAudioValue, Object videoValue, Object hasVideoValue) {
        String audioInfo = (String) audioValue;
        boolean hasAudio = (Boolean) hasAudioValue;
        String videoInfo = (String) videoValue;
        boolean hasVideo = (Boolean) hasVideoValue;
        SpannableStringBuilder result = new SpannableStringBuilder();
        // The video line comes first, so with both flags set the result is "V: …" then "A: …", and
        // with neither flag set it is empty.
        if (hasVideo) {
            result.append("V: ").append(Assertions.toSpannable(videoInfo.isEmpty() ? "initializing..." : videoInfo));
        }
        if (hasAudio) {
            // The separator goes in only when a video line precedes, so a lone audio line has no
            // leading newline.
            if (hasVideo)
                result.append("\n");
            // An empty info string means no format has been reported yet, so "initializing..." is
            // shown in its place.
            result.append("A: ").append(Assertions.toSpannable(audioInfo.isEmpty() ? "initializing..." : audioInfo));
        }
        return result;
    }

    @Override
    public final Object apply(Object deviceValue, Object exoPlayerValue, Object ffmpegValue) {
        String deviceInfo = (String)deviceValue;
        String exoPlayerVer = (String)exoPlayerValue;
        String ffmpegVer = (String)ffmpegValue;
        DebugOverlayViewModel vmodel = this.owner;
        // The app version is a fixed literal here and is not read at runtime, whereas device and
        // player versions come from the arguments.
        return new SpannableStringBuilder().append("Device: ")
                .append(Assertions.toSpannable(deviceInfo))
                .append("\n")
                .append(vmodel.context.getString(R.string.app_name))
                .append(": ")
                .append(Assertions.toSpannable("0.5.4.0 (2787)"))
                .append("\n")
                .append("ExoPlayer: ")
                .append(Assertions.toSpannable(exoPlayerVer))
                .append(" (ffmpeg: ")
                .append(Assertions.toSpannable(ffmpegVer))
                .append(")");
    }
}
