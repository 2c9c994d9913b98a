/*
 * Abstract entitlement that exposes its expiry time in milliseconds, also through expiresAtMs.
 */
package app.account.model;

public abstract class Entitlement {

    public abstract long getExpiryTimeMillis();

    /** Same as getExpiryTimeMillis. */
    public final long expiresAtMs() {
        return getExpiryTimeMillis();
    }
}
