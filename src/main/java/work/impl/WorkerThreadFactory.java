/*
 * Names each new thread with one of two prefixes followed by a running count, chosen once at
 * construction.
 */
package work.impl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import solver.SolverMath;

public final class WorkerThreadFactory implements ThreadFactory {

    /**
     * Starts at 0, so incrementAndGet gives the first thread 1 and keeps numbers distinct when
     * threads are created concurrently.
     */
    public final AtomicInteger threadCount = new AtomicInteger(0);

    public final boolean useWmPrefix;

    public WorkerThreadFactory(boolean useWmPrefix) {
        this.useWmPrefix = useWmPrefix;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String prefix = useWmPrefix ? "WM.task-" : "androidx.work-";
        StringBuilder stringBuilder = SolverMath.startBuilder(prefix);
        stringBuilder.append(threadCount.incrementAndGet());
        String name = stringBuilder.toString();
        return new Thread(runnable, name);
    }
}
