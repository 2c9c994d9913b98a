package app.callback;

import app.playback.PlayerController;

/**
 * onMetadata receives the player controller. onEnd carries no arguments.
 */
public interface PlaybackListener {

    void onMetadata(PlayerController player);
    void onEnd();

    /** The session's player controller is ready; same as onMetadata. */
    default void onReady(PlayerController player) {
        onMetadata(player);
    }

    /** The session's player controller was released; same as onEnd. */
    default void onReleased() {
        onEnd();
    }

}
