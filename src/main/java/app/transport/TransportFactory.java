/*
 * Builds transport scheduling objects from four lazy providers, with kind choosing the product.
 * Kind 0 builds a JobPlanner from context, event storage and planner config. Any other kind builds
 * a PendingWorkRunner from executor, storage, planner and sync guard. Each get call resolves its
 * providers and constructs a new instance.
 */
package app.transport;

import android.content.Context;

import components.ComponentFactory;

import inject.LazyProvider;

import java.util.concurrent.Executor;

import guard.SyncGuard;

import scheduling.JobPlanner;
import scheduling.PendingWorkRunner;
import scheduling.PlannerConfig;
import scheduling.WorkPlanner;

import storage.EventStorage;

import timing.TimeSource;

/**
 * Factory shared by several bindings; {@code kind} selects what is built.
 */
public final class TransportFactory implements ComponentFactory {
    public final int kind;
    public final LazyProvider first;
    public final LazyProvider second;
    public final LazyProvider third;
    public final LazyProvider fourth;

    /**
     * The third provider is typed as ComponentFactory but stored as a LazyProvider, so callers
     * must pass an object of both types.
     */
    public TransportFactory(LazyProvider firstProvider, LazyProvider secondProvider, ComponentFactory thirdProvider, LazyProvider fourthProvider, int kind) {
        this.kind = kind;
        this.first = firstProvider;
        this.second = secondProvider;
        this.third = thirdProvider;
        this.fourth = fourthProvider;
    }

    @Override
    public final Object get() {
        int k = this.kind;
        LazyProvider provider4 = this.fourth;
        LazyProvider provider3 = this.third;
        LazyProvider provider2 = this.second;
        LazyProvider provider1 = this.first;
        switch (k) {
            case 0:
                // Each provider's slot must yield the type cast here, or get throws
                // ClassCastException.
                Context context = (Context) provider1.get();
                EventStorage eventStorage = (EventStorage) provider2.get();
                PlannerConfig plannerConfig = (PlannerConfig) provider3.get();
                TimeSource timeSource = (TimeSource) provider4.get();
                // Only the first three values are passed to the planner.
                return new JobPlanner(context, eventStorage, plannerConfig);
            default:
                // Any kind other than 0 uses this branch, with the four slots reread as executor,
                // storage, planner and guard.
                Executor executor = (Executor) provider1.get();
                EventStorage storage = (EventStorage) provider2.get();
                WorkPlanner workPlanner = (WorkPlanner) provider3.get();
                SyncGuard syncGuard = (SyncGuard) provider4.get();
                // A new runner is built on each get, so callers that need one shared instance must
                // cache it themselves.
                return new PendingWorkRunner(executor, storage, workPlanner, syncGuard);
        }
    }
}
