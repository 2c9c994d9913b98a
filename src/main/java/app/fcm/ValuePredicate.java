package app.fcm;

import io.reactivex.rxjava3.functions.Predicate;

/**
 * Lets a Boolean flag through when it has the wanted value: kind 1 passes true, any other kind
 * passes false. A null flag never passes.
 */
public final class ValuePredicate implements Predicate {

    public final int kind;

    public ValuePredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        return Boolean.valueOf(kind == 1).equals(value);
    }
}
