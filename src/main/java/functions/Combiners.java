package functions;

import androidx.core.util.Pair;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Combiners of the billing screens, picked by kind: 23 pairs the SKU details with the purchases.
 */
public final class Combiners implements BiFunction {

    public final int kind;

    public Combiners(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object skuDetails, Object purchases) {
        return Pair.create(skuDetails, purchases);
    }
}
