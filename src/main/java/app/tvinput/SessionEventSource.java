/*
 * Lifecycle provider for a session, built on a subject of CREATE and DESTROY events. Rx streams
 * bound to it end on a lifecycle event.
 */
package app.tvinput;


import com.trello.rxlifecycle4.LifecycleProvider;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import app.files.FunctionDispatcher;

public final class SessionEventSource implements LifecycleProvider<SessionEventSource.Event> {

    /**
     * The subject replays the latest event to new subscribers, so a stream bound after CREATE
     * still sees the current state.
     */
    public final BehaviorSubject<Event> events = BehaviorSubject.create();
    public static final FunctionDispatcher mapper = new FunctionDispatcher(22);

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(events, mapper);
    }

    @Override
    public final Observable<Event> lifecycle() {
        // hide() returns a plain Observable that callers cannot cast back to push events.
        return events.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(Event event) {
        // Streams bound here terminate when the given event is emitted.
        return RxLifecycle.bindUntilEvent(events, event);
    }

    public enum Event {
        CREATE, DESTROY
    }
}
