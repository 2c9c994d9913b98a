package mapping;

import androidx.core.util.Pair;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

/**
 * Mappers of the billing screens, picked by kind: 16 turns the pair of SKU details and purchases
 * into the purchase state the setup summary shows: 3 when there is a purchase, 2 when something
 * can be bought, 1 when the store offers nothing.
 */
public final class Mappers implements Function {

    public static final int STATE_NOTHING_OFFERED = 1;
    public static final int STATE_PURCHASABLE = 2;
    public static final int STATE_PURCHASED = 3;

    public final int kind;

    public Mappers(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        Pair pair = (Pair) value;
        List skuDetails = (List) pair.first;
        List purchases = (List) pair.second;
        if (purchases != null && !purchases.isEmpty()) {
            return STATE_PURCHASED;
        }
        return skuDetails != null && !skuDetails.isEmpty() ? STATE_PURCHASABLE : STATE_NOTHING_OFFERED;
    }
}
