package app.progress;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sums timing samples: how many samples, how many items they covered and their total time in
 * milliseconds, so that an average per item can be read.
 */
public final class TimeSamples {

    public final AtomicLong samples = new AtomicLong();
    public final AtomicLong items = new AtomicLong();
    public final AtomicLong totalMs = new AtomicLong();

    /** One sample of durationMs that covered one item. */
    public void add(long durationMs) {
        add(1, durationMs);
    }

    /** One sample of durationMs that covered the given number of items. */
    public void add(int itemCount, Long durationMs) {
        samples.incrementAndGet();
        items.addAndGet(itemCount);
        totalMs.addAndGet(durationMs);
    }

    /** Average milliseconds per item, or 0 before any item. */
    public long averageMs() {
        long n = items.get();
        return n == 0 ? 0 : totalMs.get() / n;
    }
}
