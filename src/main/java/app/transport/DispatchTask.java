/*
 * Bundles three unrelated jobs in one Runnable. The kind value decides how the four object slots
 * are cast and used. Kind 0 schedules a delivery event through its named backend and reports the
 * result to a callback. Kind 1 forwards an upstream-discarded media event to a listener. Any other
 * kind waits for a credential task and then initializes a client with it.
 */
package app.transport;

import android.content.Context;

import app.dispatch2.Credential;

import backends.Backend;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import delivery.DeliveryContext;
import delivery.DeliveryEvent;
import delivery.EventRecord;

import app.tvinput.SwitchingCallback;

import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import com.google.android.exoplayer2.source.MediaLoadData;

import reporting.ScheduleCallback;

import setup.ClientSetup;

/**
 * Runnable shared by several call sites; {@code kind} selects the work to run.
 */
public final class DispatchTask implements Runnable {
    /**
     * 0 and 1 select their cases; every other value runs the client-setup branch, so an unexpected
     * kind goes there too.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        int k = this.kind;
        Object arg4 = this.fourth;
        Object arg3 = this.third;
        Object arg2 = this.second;
        Object arg1 = this.first;
        switch (k) {
            case 0: {
                DefaultEventDispatcher dispatcher = (DefaultEventDispatcher) arg1;
                DeliveryContext transportContext = (DeliveryContext) arg2;
                ScheduleCallback callback = (ScheduleCallback) arg3;
                EventRecord eventRecord = (EventRecord) arg4;
                Logger log = DefaultEventDispatcher.LOG;
                try {
                    // The backend is found by the name the context carries; a null result means no
                    // backend is registered under it.
                    Backend backend = dispatcher.eventStore.get(transportContext.getBackendName());
                    if (backend == null) {
                        String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                        log.warning(message);
                        // An unknown backend is reported through the callback, not thrown, so run
                        // returns normally.
                        callback.onScheduled(new IllegalArgumentException(message));
                    } else {
                        DeliveryEvent updatedEvent = backend.decorate(eventRecord);
                        // Scheduling of the decorated event runs inside the guard;
                        // onScheduled(null) is reached only if this call returns without throwing.
                        dispatcher.guard.runGuarded(new SwitchingCallback(3, dispatcher, transportContext, updatedEvent));
                        callback.onScheduled(null);
                    }
                } catch (Exception e) {
                    // Any exception from lookup, decorate or the guarded call goes to the
                    // callback, so exactly one onScheduled call happens per run.
                    log.warning("Error scheduling event " + e.getMessage());
                    callback.onScheduled(e);
                }
                return;
            }
            case 1:
                MediaSourceEventListener.EventDispatcher eventDispatcher = (MediaSourceEventListener.EventDispatcher) arg1;
                ((MediaSourceEventListener) arg2).onUpstreamDiscarded(eventDispatcher.windowIndex, (MediaSource.MediaPeriodId) arg3, (MediaLoadData) arg4);
                return;
            default:
                ClientSetup clientSetup = (ClientSetup) arg1;
                TaskCompletionSource source = (TaskCompletionSource) arg2;
                Context context = (Context) arg3;
                com.google.firebase.firestore.b_2 settings = (com.google.firebase.firestore.b_2) arg4;
                try {
                    // Blocks this thread until the task completes; Tasks.await rejects calls made
                    // on the main thread, so this kind must run on a background executor.
                    Credential credential = (Credential) Tasks.await(source.getTask());
                    clientSetup.initialize(context, credential, settings);
                    return;
                } catch (InterruptedException | ExecutionException e) {
                    // A failed or interrupted wait is rethrown unchecked, and initialize is
                    // skipped.
                    throw new RuntimeException(e);
                }
        }
    }
}
