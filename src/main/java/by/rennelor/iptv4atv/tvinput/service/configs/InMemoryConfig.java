package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonClass;

/**
 * Time shift held in the player's own buffer, read under "inMemory" of cfg_tis_timeshift.
 */
@JsonClass(generateAdapter = true)
public abstract class InMemoryConfig {

    /**
     * @return true if in-memory time shift may be offered
     */
    public abstract boolean enabled();

    /**
     * @return how much playback the buffer keeps, in milliseconds
     */
    public abstract int maxBufferMs();

    /**
     * @return the buffer's byte target
     */
    public abstract int maxBufferBytes();

    /**
     * @return true if in-memory time shift is offered even when recording is enabled
     */
    public abstract boolean allowIfRecordingEnabled();

    /**
     * The JSON adapter starts from this builder, so any key missing from the input keeps the value
     * set here: off, 30 minutes, 64 MiB, not next to recording.
     */
    public static AutoValue_InMemoryConfig.Builder defaultBuilder() {
        return new AutoValue_InMemoryConfig.Builder()
            .enabled(false)
            .maxBufferMs(30 * 60 * 1000)
            .maxBufferBytes(64 * 1024 * 1024)
            .allowIfRecordingEnabled(false);
    }
}
