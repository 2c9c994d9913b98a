package app.callback;

import app.playback.PlayerController;

/**
 * onMetadata receives the player controller. onEnd carries no arguments.
 */
public interface PlaybackListener {

    void onMetadata(PlayerController player);
    void onEnd();

}
