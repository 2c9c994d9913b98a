package promo;

import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.functions.Predicate;

import kotlin.Triple;

/**
 * Functions of the auto-update promotion on the installation summary, picked by kind:
 * <ul>
 * <li>5: joins the purchase state, the user account and the purchase history into a Triple, in
 * that order.</li>
 * <li>6: keeps only the moments the billing entry point is visible.</li>
 * </ul>
 */
public final class BillingFunctions implements Function3, Predicate {

    public final int kind;

    public BillingFunctions(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object purchaseState, Object account, Object purchaseHistory) {
        return new Triple<>(purchaseState, account, purchaseHistory);
    }

    @Override
    public boolean test(Object visible) {
        return Boolean.TRUE.equals(visible);
    }
}
