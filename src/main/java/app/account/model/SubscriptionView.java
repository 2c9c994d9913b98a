/*
 * Immutable subscription record of nine purchase fields, with value equality against any
 * Subscription through its getters, a hash that chains every field, and a toString that lists each
 * field.
 */
package app.account.model;

public final class SubscriptionView extends Subscription {

    public final long expiryTimeMillis;
    public final boolean autoRenewing;
    public final int paymentState;
    public final int purchaseType;
    public final long autoResumeTimeMillis;
    /**
     * Must not be null, because equals calls sku.equals and hashCode calls sku.hashCode.
     */
    public final String sku;
    public final long verifiedAt;
    public final boolean replacedByAnotherPurchase;
    public final int otherDevices;

    public SubscriptionView(long expiryTimeMillis, boolean autoRenewing, int paymentState, int purchaseType,
            long autoResumeTimeMillis, String sku, long verifiedAt, boolean replacedByAnotherPurchase,
            int otherDevices) {
        this.expiryTimeMillis = expiryTimeMillis;
        this.autoRenewing = autoRenewing;
        this.paymentState = paymentState;
        this.purchaseType = purchaseType;
        this.autoResumeTimeMillis = autoResumeTimeMillis;
        this.sku = sku;
        this.verifiedAt = verifiedAt;
        this.replacedByAnotherPurchase = replacedByAnotherPurchase;
        this.otherDevices = otherDevices;
    }

    @Override
    public final boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public final long getAutoResumeTimeMillis() {
        return autoResumeTimeMillis;
    }

    @Override
    public final long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    @Override
    public final int getOtherDevices() {
        return otherDevices;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares every one of the nine fields through the other object's getters, so a different
        // Subscription subclass with the same values is equal; the sku comparison returns false
        // when the other sku is null.
        if (o instanceof Subscription) {
            Subscription other = (Subscription) o;
            return expiryTimeMillis == other.getExpiryTimeMillis()
                    && autoRenewing == other.isAutoRenewing()
                    && paymentState == other.getPaymentState()
                    && purchaseType == other.getPurchaseType()
                    && autoResumeTimeMillis == other.getAutoResumeTimeMillis()
                    && sku.equals(other.getSku())
                    && verifiedAt == other.getVerifiedAt()
                    && replacedByAnotherPurchase == other.isReplacedByAnotherPurchase()
                    && otherDevices == other.getOtherDevices();
        }
        return false;
    }

    @Override
    public final int getPaymentState() {
        return paymentState;
    }

    @Override
    public final int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public final boolean isReplacedByAnotherPurchase() {
        return replacedByAnotherPurchase;
    }

    @Override
    public final int hashCode() {
        // Each step XORs in the next field and multiplies by 1000003; a long is first folded by
        // XOR-ing its high and low halves, and a boolean becomes 1231 for true or 1237 for false.
        // With an expiry of 0 the chain starts from 0 ^ 0xf4243 = 1000003.
        int hash = (((((int) (expiryTimeMillis ^ expiryTimeMillis >>> 32) ^ 0xf4243) * 1000003
                ^ (autoRenewing ? 1231 : 1237)) * 1000003 ^ paymentState) * 1000003 ^ purchaseType) * 1000003;
        hash = ((hash ^ (int) (autoResumeTimeMillis ^ autoResumeTimeMillis >>> 32)) * 1000003
                ^ sku.hashCode()) * 1000003;
        // The same boolean mapping written the other way round: false gives 1237, true gives 1231.
        hash = ((hash ^ (int) (verifiedAt >>> 32 ^ verifiedAt)) * 1000003
                ^ (!replacedByAnotherPurchase ? 1237 : 1231)) * 1000003;
        // otherDevices is XORed in last, with no multiply after it.
        return otherDevices ^ hash;
    }

    @Override
    public final String getSku() {
        return sku;
    }

    @Override
    public final long getVerifiedAt() {
        return verifiedAt;
    }

    @Override
    public final String toString() {
        return "SubscriptionView{expiryTimeMillis=" + expiryTimeMillis
                + ", autoRenewing=" + autoRenewing
                + ", paymentState=" + paymentState
                + ", purchaseType=" + purchaseType
                + ", autoResumeTimeMillis=" + autoResumeTimeMillis
                + ", sku=" + sku
                + ", verifiedAt=" + verifiedAt
                + ", replacedByAnotherPurchase=" + replacedByAnotherPurchase
                + ", otherDevices=" + otherDevices
                + "}";
    }
}
