/*
 * Runnable that logs the work item's name and hands the item to the tracker's scheduler.
 * Scheduling happens whenever this runnable is executed, not when it is created.
 */
package work;

import app.core.WorkItem;
import work.impl.Logger;

public final class DelayedWorkRunnable implements Runnable {
    public final DelayedWorkTracker tracker;
    public final WorkItem work;

    public DelayedWorkRunnable(DelayedWorkTracker tracker, WorkItem work) {
        this.tracker = tracker;
        this.work = work;
    }
    @Override
    public void run() {
        Logger.getInstance().debug(DelayedWorkTracker.TAG, "Scheduling work " + work.name);
        tracker.scheduler.schedule(work);
    }
}
