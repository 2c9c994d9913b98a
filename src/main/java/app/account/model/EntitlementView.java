/*
 * Immutable entitlement that holds only an expiry time and whose equality and hash depend on that
 * time alone.
 */
package app.account.model;

public final class EntitlementView extends Entitlement {

    public final long expiryTimeMillis;

    public EntitlementView(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    @Override
    public final long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Entitlement matches, not only EntitlementView, as long as its getter reports the
        // same expiry.
        if (o instanceof Entitlement) {
            Entitlement other = (Entitlement) o;
            return expiryTimeMillis == other.getExpiryTimeMillis();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // XORs the long's high and low halves into an int, then XORs in 0xf4243; for an expiry of
        // 1 this gives 1 ^ 0xf4243 = 0xf4242.
        return 0xf4243 ^ (int) (expiryTimeMillis >>> 32 ^ expiryTimeMillis);
    }

    @Override
    public final String toString() {
        return "EntitlementView{expiryTimeMillis=" + expiryTimeMillis + "}";
    }
}
