/*
 * Keeps one PlayerController.Listener attached to whichever player controller the session
 * currently binds, moving it as controllers come and go. The constructor registers this object
 * with the session, which then drives bind and unbind; both lock on this object, so a bind cannot
 * interleave with an unbind.
 */
package app.tvinput;

import androidx.annotation.Nullable;

import binding.PlayerBindingHost;
import binding.PlayerBindingListener;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import app.playback.PlayerController;
import com.google.common.base.Preconditions;

/**
 * Keeps a listener attached to the player controller that is currently bound to the session.
 */
public final class ControllerBinding implements PlayerBindingListener {

    @Nullable
    public PlayerController controller;
    public final PlayerBindingHost owner;
    public final PlayerController.Listener listener;

    public ControllerBinding(TvSession session, PlayerController.Listener listener) {
        this.owner = session;
        this.listener = listener;
        session.addPlayerBindingListener(this);
    }

    @Override
    public final void unbind() {
        // With nothing bound this does nothing. The listener is removed before the field is
        // cleared, so the old controller stops calling it.
        synchronized (this) {
            if (controller != null) {
                PlayerController c = controller;
                c.removeListener(listener);
                controller = null;
            }
        }
    }

    @Override
    public final synchronized void bind(PlayerController controller) {
        // Binding twice without an unbind in between throws IllegalStateException, so the listener
        // is never attached to two controllers at once.
        Preconditions.checkState(this.controller == null);
        this.controller = controller;
        this.controller.addListener(listener);
    }
}
