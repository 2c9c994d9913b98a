package notifications;

import android.view.View;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The overlay a session shows its toasts in: a content view and, where the platform supports
 * overlay views, a caption view. The session clears both and the subscriptions on release.
 */
public final class ToastOverlay {

    public final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    public View contentView;
    @Nullable
    public View captionView;

    public void setContentView(@Nullable View contentView) {
        this.contentView = contentView;
    }

    public void setCaptionView(@Nullable View captionView) {
        this.captionView = captionView;
    }
}
