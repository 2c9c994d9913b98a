package app.tvinput;

import io.reactivex.rxjava3.functions.Predicate;

import predicates.EventPredicates;

/**
 * Filters of the tune table. Kind 2 lets through the app events after which the TV provider
 * tables were rewritten, as {@link EventPredicates} kind 19 does for the programs table.
 */
public final class TuneFunctions implements Predicate<Object> {

    public final int kind;

    public TuneFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object event) throws Throwable {
        switch (kind) {
            case 2:
                return new EventPredicates(19).test(event);
            default:
                throw new IllegalStateException("Unknown predicate kind " + kind);
        }
    }
}
