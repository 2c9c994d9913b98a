package app.tvplayer;

/**
 * A session whose playback can be restarted after an error.
 */
public interface PlaybackControl {

    /**
     * Restarts playback with the given restart type.
     */
    void restartPlayback(int restartType);
}
