package app.ui.callbacks;

import io.reactivex.rxjava3.functions.Function3;

/**
 * Combiners of the account screen, picked by kind: 0 joins the user account, the SKU details and
 * the purchase history into one Triple, which RxStepMapper kind 18 turns into a BillingState.
 */
public final class ResultCallbacks implements Function3 {

    public final int kind;

    public ResultCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object account, Object skuDetails, Object purchaseHistory) {
        return new kotlin.Triple(account, skuDetails, purchaseHistory);
    }
}
