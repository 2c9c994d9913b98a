package leaks;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches objects that are being released: if one is still reachable some seconds later, it is
 * logged as a possible leak.
 */
public final class LeakWatcher {

    public static final Logger LOG = LoggerFactory.getLogger("LeakWatcher");

    public static final long CHECK_DELAY_SECONDS = 5;

    public static void watch(Object watched, final String reason) {
        final WeakReference<Object> reference = new WeakReference<>(watched);
        final String name = watched.getClass().getName();
        Schedulers.computation().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (reference.get() != null) {
                    LOG.warn("{} is still reachable {}s after: {}", name, CHECK_DELAY_SECONDS, reason);
                }
            }
        }, CHECK_DELAY_SECONDS, TimeUnit.SECONDS);
    }
}
