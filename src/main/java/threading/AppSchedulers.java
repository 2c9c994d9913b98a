package threading;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * The schedulers the app runs its work on.
 */
public final class AppSchedulers {

    private AppSchedulers() {
    }

    /** The main thread's looper. */
    public static Scheduler mainLoop() {
        return AndroidSchedulers.mainThread();
    }
}
