package predicates;

import app.events.PlaylistInstalled;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Filters of the app's event bus. Kind 19 lets through a finished playlist installation, after
 * which the TV provider's programs were rewritten.
 */
public final class EventPredicates implements Predicate<Object> {

    public final int kind;

    public EventPredicates(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object event) {
        switch (kind) {
            case 19:
                return event instanceof PlaylistInstalled;
            default:
                throw new IllegalStateException("Unknown predicate kind " + kind);
        }
    }
}
