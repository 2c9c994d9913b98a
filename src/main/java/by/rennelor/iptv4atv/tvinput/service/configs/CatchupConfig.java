package by.rennelor.iptv4atv.tvinput.service.configs;

import androidx.annotation.Nullable;

import org.joda.time.Duration;
import device.DeviceInfo;
import com.squareup.moshi.JsonClass;
import checks.Assertions;

@JsonClass(generateAdapter = true)
public abstract class CatchupConfig {

    public static final Duration DEFAULT_ROUND_START_POS = new Duration(com.google.common.math.LongMath.checkedMultiply(3600000, 1L));

    /**
     * Recording is off by default on Bravia devices.
     */
    public static final boolean DEFAULT_RECORDING;
    public static final boolean DEFAULT_RECORDING_AUTO;
    static {
        // Must be assigned before DEFAULT_RECORDING_AUTO, which copies it.
        DEFAULT_RECORDING = !DeviceInfo.IS_BRAVIA;
        DEFAULT_RECORDING_AUTO = DEFAULT_RECORDING;
    }

    public static final Duration DEFAULT_KEEP_WATCHED_THRESHOLD = new Duration(com.google.common.math.LongMath.checkedMultiply(60000, 1L));

    /**
     * @return true if catch-up playback is enabled
     */
    public abstract boolean enabled();

    public abstract int daysIfMissing();

    @Nullable public abstract Duration roundStartPos();

    /**
     * @return true if catch-up recording is enabled
     */
    public abstract boolean recording();

    /**
     * @return true if catch-up auto-recording is enabled
     */
    public abstract boolean recordingAuto();

    /**
     * @return debounce for recording auto
     */
    public abstract long debounceRecordingAutoMs();

    /**
     * @return default auto-recording preference
     */
    public abstract int recordingAutoPrefDefault();

    @Nullable public abstract Duration keepWatchedRecordingsAutoThreshold();

    public final boolean isEnabled() {
        return enabled();
    }

    /**
     * Catch-up archive of past programs; the config has no switch of its own for it, so it
     * follows {@link #enabled()}.
     */
    public final boolean isArchiveEnabled() {
        return enabled();
    }

    /** Days of archive for a channel that gives none. */
    public final int getDefaultDays() {
        return daysIfMissing();
    }

    /**
     * The JSON adapter starts from this builder, so any key missing from the input keeps the value
     * set here.
     */
    public static AutoValue_CatchupConfig.Builder defaultBuilder() {
        return new AutoValue_CatchupConfig.Builder()
            .enabled(true)
            .daysIfMissing(0)
            .roundStartPos(DEFAULT_ROUND_START_POS)
            .recording(DEFAULT_RECORDING)
            .recordingAuto(DEFAULT_RECORDING_AUTO)
            .debounceRecordingAutoMs(1_000)
            .recordingAutoPrefDefault(0)
            .keepWatchedRecordingsAutoThreshold(DEFAULT_KEEP_WATCHED_THRESHOLD);
    }
}
