/*
 * Holds the scheduler, the clock and a map of pending DelayedWorkRunnable entries keyed by string.
 * Those runnables call back into this tracker's scheduler field to schedule their work.
 */
package work;

import java.util.HashMap;
import work.impl.Logger;
import work.time.Clock;

public final class DelayedWorkTracker {

    public static final String TAG = Logger.createTag("DelayedWorkTracker");

    public final WorkScheduler scheduler;
    public final Clock clock;
    public final HashMap<String, DelayedWorkRunnable> pendingWork;

    public DelayedWorkTracker(WorkScheduler scheduler, Clock clock) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.pendingWork = new HashMap<>();
    }

}
