/*
 * Passes each delivery event on to the executor as a DispatchTask of kind 0, which looks up the
 * backend, decorates the event and reports the outcome through the callback.
 */
package app.transport;

import backends.BackendLookup;

import delivery.DeliveryEvent;
import delivery.DeliveryRuntime;
import delivery.DeliveryTarget;

import guard.SyncGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import reporting.ScheduleCallback;

import scheduling.WorkPlanner;

import storage.EventStorage;

/**
 * Hands events over to their backend on the executor.
 */
public final class DefaultEventDispatcher implements EventDispatcher {

    /**
     * Named after DeliveryRuntime, so log output from this class and from DispatchTask appears
     * under that logger.
     */
    public static final Logger LOG = Logger.getLogger(DeliveryRuntime.class.getName());
    public final Executor executor;
    public final BackendLookup eventStore;
    public final WorkPlanner uploader;
    public final EventStorage clock;
    public final SyncGuard guard;

    public DefaultEventDispatcher(
            Executor executor,
            BackendLookup eventStore,
            WorkPlanner uploader,
            EventStorage clock,
            SyncGuard guard) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.uploader = uploader;
        this.clock = clock;
        this.guard = guard;
    }

    @Override
    public void dispatch(ScheduleCallback callback, DeliveryEvent event, DeliveryTarget transportName) {
        // Argument order must match DispatchTask kind 0: this, target, callback, event. Failures
        // reach the callback asynchronously, not the caller.
        DispatchTask task = new DispatchTask(this, transportName, callback, event, 0);
        executor.execute(task);
    }
}
