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
}
