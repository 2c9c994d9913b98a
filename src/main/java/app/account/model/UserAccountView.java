/*
 * Concrete account view that stores the two maps it gets from its constructor, compares by value
 * with any AbstractUserAccountView and inherits the final toString of its base.
 */
package app.account.model;

import com.google.common.collect.ImmutableMap;

public final class UserAccountView extends AbstractUserAccountView {

    public final ImmutableMap<String, Subscription> subscriptions;
    public final ImmutableMap<String, Entitlement> entitlements;

    /**
     * The raw ImmutableMap arguments are stored as typed maps without a check. Neither may be null,
     * since equals and hashCode call methods on them.
     */
    public UserAccountView(ImmutableMap subscriptions, ImmutableMap entitlements) {
        this.subscriptions = subscriptions;
        this.entitlements = entitlements;
    }

    @Override
    public final ImmutableMap<String, Entitlement> getEntitlements() {
        return entitlements;
    }

    @Override
    public final ImmutableMap<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares both maps through the other view's getters, so any AbstractUserAccountView
        // subclass holding equal maps matches.
        if (o instanceof AbstractUserAccountView) {
            AbstractUserAccountView other = (AbstractUserAccountView) o;
            return subscriptions.equals(other.getSubscriptions())
                    && entitlements.equals(other.getEntitlements());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XORs the subscriptions hash with 1000003, multiplies by 1000003, then XORs in the
        // entitlements hash; for two empty maps both hashes are 0, so the result is 1000003 *
        // 1000003 in int arithmetic.
        return (subscriptions.hashCode() ^ 0xf4243) * 1000003 ^ entitlements.hashCode();
    }
}
