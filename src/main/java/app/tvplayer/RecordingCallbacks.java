package app.tvplayer;

/**
 * The recording session's own release, which the system's onRelease reaches through a traced
 * wrapper.
 */
public interface RecordingCallbacks {

    void release();
}
