package app.account.model;

import by.rennelor.iptv4atv.player.source.OkHttpClientFactory;

import io.reactivex.rxjava3.functions.Cancellable;
import app.debugview.VideoOverlay;
import com.google.firebase.firestore.ListenerRegistration;

/**
 * Cancels one of several kinds of resources, picked by kind.
 */
public final class CancelAction implements Cancellable {

    /**
     * resource must match kind: ListenerRegistration for 0, Runnable for 1,
     * VideoOverlay otherwise.
     */
    public final int kind;
    public final Object resource;

    public CancelAction(Object resource, int kind) {
        this.kind = kind;
        this.resource = resource;
    }

    @Override
    public void cancel() {
        switch (kind) {
            // Kind 0 is what UserAccountLoader uses to stop listening.
            case 0: {
                ((ListenerRegistration) resource).remove();
                return;
            }
            case 1: {
                Runnable command = (Runnable) resource;
                OkHttpClientFactory.callbacks.remove(command);
                return;
            }
            // Kind 2 cancels an OkHttp call (DispatchAdapter kind 6).
            case 2: {
                ((okhttp3.Call) resource).cancel();
                return;
            }
            // Passing null detaches the overlay's view.
            default: {
                VideoOverlay overlay = (VideoOverlay) resource;
                overlay.attachView(null);
            }
        }
    }
}
