package app.account.model;

/**
 * Base type for the subscriptions of a user account, as the server verified them.
 */
public abstract class Subscription {

    public abstract boolean isAutoRenewing();

    public abstract long getAutoResumeTimeMillis();

    public abstract long getExpiryTimeMillis();

    /** How many other devices use this subscription. */
    public abstract int getOtherDevices();

    public abstract int getPaymentState();

    public abstract int getPurchaseType();

    public abstract boolean isReplacedByAnotherPurchase();

    public abstract String getSku();

    /** When the server last verified the purchase, in milliseconds. */
    public abstract long getVerifiedAt();

    // The account screen reads the same values under these names.

    /** The end of the paid period: the subscription renews or expires then. */
    public final long getStartMillis() {
        return getExpiryTimeMillis();
    }

    /** When a paused subscription resumes, or -1 when no pause is set. */
    public final long getPauseStartMillis() {
        return getAutoResumeTimeMillis();
    }

    public final boolean isRenewing() {
        return isAutoRenewing();
    }

    public final boolean isReplaced() {
        return isReplacedByAnotherPurchase();
    }

    /** The payment state: 0 payment pending, 1 paid, 2 free trial, 3 deferred. */
    public final int getOfferType() {
        return getPaymentState();
    }

    /** When the server last saw the purchase in order. */
    public final long getLastPaymentMillis() {
        return getVerifiedAt();
    }

    public final boolean isActiveAt(long timeMillis) {
        return timeMillis < getExpiryTimeMillis();
    }

    public final int getDeviceCount() {
        return getOtherDevices();
    }
}
