package app.tvinput.tasks;

import androidx.lifecycle.Lifecycle;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Lifecycle filters, picked by kind: 27 keeps the start events, so a query runs again every time
 * the screen becomes visible.
 */
public final class EventPredicate implements Predicate {

    public final int kind;

    public EventPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object event) {
        return event == Lifecycle.Event.ON_START;
    }
}
