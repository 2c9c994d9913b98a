package binding;

import app.callback.PlaybackListener;
import app.playback.PlayerController;

/**
 * Told when a session binds its player controller and when it lets it go; the session tells it
 * through the {@link PlaybackListener} calls.
 */
public interface PlayerBindingListener extends PlaybackListener {

    void bind(PlayerController controller);

    void unbind();

    @Override
    default void onMetadata(PlayerController player) {
        bind(player);
    }

    @Override
    default void onEnd() {
        unbind();
    }
}
