package app.account.model;

import collections.MapFactory;

public final class UserAccountView extends AbstractUserAccountView {

    public final MapFactory<String, Subscription> subscriptions;
    public final MapFactory<String, Entitlement> entitlements;

    /**
     * The raw MapFactory arguments are stored as typed maps without a check. Neither may be null,
     * since equals and hashCode call methods on them.
     */
    public UserAccountView(MapFactory subscriptions, MapFactory entitlements) {
        this.subscriptions = subscriptions;
        this.entitlements = entitlements;
    }

    @Override
    public final MapFactory<String, Entitlement> getEntitlements() {
        return entitlements;
    }

    @Override
    public final MapFactory<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal to any AbstractUserAccountView whose two maps are equal.
        if (o instanceof AbstractUserAccountView) {
            AbstractUserAccountView other = (AbstractUserAccountView) o;
            return subscriptions.equals(other.getSubscriptions())
                    && entitlements.equals(other.getEntitlements());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the subscription hash with 1000003 before folding in the entitlements.
        return (subscriptions.hashCode() ^ 0xf4243) * 1000003 ^ entitlements.hashCode();
    }
}
