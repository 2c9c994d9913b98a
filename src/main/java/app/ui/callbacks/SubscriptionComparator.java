package app.ui.callbacks;

import app.account.model.Subscription;

import java.util.Comparator;

/**
 * Orders the account's subscriptions for the account screen: the latest paid period first, and
 * by SKU when two end at the same time.
 */
public final class SubscriptionComparator implements Comparator<Object> {

    @Override
    public int compare(Object first, Object second) {
        Subscription a = (Subscription) first;
        Subscription b = (Subscription) second;
        int byExpiry = Long.compare(b.getExpiryTimeMillis(), a.getExpiryTimeMillis());
        return byExpiry != 0 ? byExpiry : a.getSku().compareTo(b.getSku());
    }
}
