package rx;

import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs small tasks on the main thread after the current callback returns.
 */
public final class UiTasks {

    public static final Logger LOG = LoggerFactory.getLogger("UiTasks");

    /**
     * Posts task to the main thread. When owner is a fragment that is no longer added by then, the
     * task is skipped. A failure goes to onError, or is logged when onError is null.
     */
    public static Disposable post(Runnable task, Object owner, Consumer<Throwable> onError) {
        return AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (owner instanceof Fragment && !((Fragment) owner).isAdded()) {
                LOG.debug("{} is gone. Skip task.", owner);
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                if (onError == null) {
                    LOG.error("UI task failed", e);
                    return;
                }
                try {
                    onError.accept(e);
                } catch (Throwable t) {
                    LOG.error("UI task error handler failed", t);
                }
            }
        });
    }

    private UiTasks() {
    }
}
