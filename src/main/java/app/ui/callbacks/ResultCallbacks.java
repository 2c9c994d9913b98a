package app.ui.callbacks;

import app.account.model.AbstractUserAccountView;

import by.rennelor.iptv4atv.ui.main.UserAccountFragment;

import com.android.billingclient.api.SkuDetails;

import com.google.common.collect.ImmutableMap;

import java.util.List;

import io.reactivex.rxjava3.functions.Function3;

/**
 * Combiners of the account screen, picked by kind: 0 joins the user account, the SKU details and
 * the purchase history into one BillingState, with the details keyed by SKU.
 */
public final class ResultCallbacks implements Function3 {

    public final int kind;

    public ResultCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object account, Object skuDetails, Object purchaseHistory) {
        ImmutableMap.Builder<String, SkuDetails> bySku = ImmutableMap.builder();
        for (Object details : (List) skuDetails) {
            bySku.put(((SkuDetails) details).getSku(), (SkuDetails) details);
        }
        return new UserAccountFragment.BillingState(
                (AbstractUserAccountView) account, bySku.buildKeepingLast(), (List) purchaseHistory);
    }
}
