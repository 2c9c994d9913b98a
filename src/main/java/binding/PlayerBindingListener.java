package binding;

import app.playback.PlayerController;

/**
 * Told when a session binds its player controller and when it lets it go.
 */
public interface PlayerBindingListener {

    void bind(PlayerController controller);

    void unbind();
}
