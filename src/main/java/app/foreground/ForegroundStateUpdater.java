/*
 * Runnable that looks up a work item by workSpecId through owner. If the item exists and is
 * trackable, it records it in owner's collections while synchronized on owner.c.
 */
package app.foreground;

import app.core.WorkItem;
import app.lifecycle.LifecycleBinder;

public final class ForegroundStateUpdater implements Runnable {

    public final androidx.work.impl.foreground.a_2 owner;
    public final String workSpecId;

    public ForegroundStateUpdater(androidx.work.impl.foreground.a_2 owner, String workSpecId) {
        this.owner = owner;
        this.workSpecId = workSpecId;
    }

    @Override
    public void run() {
        final WorkItem workSpec = owner.a.f.c(workSpecId);
        // Record the work item only if it still exists and is trackable.
        if (workSpec != null && workSpec.isTrackable()) {
            // The map put, the list add and the call that receives owner.o run under one lock, so
            // no other block synchronized on owner.c sees one update without the others.
            synchronized (owner.c) {
                owner.n.put(LifecycleBinder.keyOf(workSpec), workSpec);
                owner.o.add(workSpec);
                owner.p.d(owner.o);
            }
        }
    }
}
