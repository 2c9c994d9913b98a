/*
 * Declares a same-thread check. ThreadChecker binds to whichever thread calls it first and fails
 * any later call from another thread.
 */
package app.util;

import java.util.concurrent.atomic.AtomicLong;

public interface ThreadAffinity {

    void assertSameThread();

    // Binds to the first calling thread and checks every later call against it.
    final class ThreadChecker implements ThreadAffinity {
        public AtomicLong threadId;

        @Override
        public final void assertSameThread() {
            // Double-checked locking lets exactly one first caller record its id, and that call
            // returns without comparing.
            if (threadId == null) {
                synchronized (this) {
                    if (threadId == null) {
                        threadId = new AtomicLong(Thread.currentThread().getId());
                        return;
                    }
                }
            }
            long expectedId = threadId.get();
            long currentId = Thread.currentThread().getId();
            checks.Assertions.checkState(
                    expectedId == currentId, "Current thread: %d. expected : %d", currentId, expectedId);
        }
    }
}
