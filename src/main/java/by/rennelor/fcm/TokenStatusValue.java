/*
 * Immutable implementation of FcmManager.TokenStatus holding two flags, with field-based equals,
 * hashCode and toString.
 */
package by.rennelor.fcm;

public final class TokenStatusValue extends FcmManager.TokenStatus {

    public final boolean obtained;
    public final boolean registered;

    public TokenStatusValue(boolean obtained, boolean registered) {
        this.obtained = obtained;
        this.registered = registered;
    }

    @Override
    public boolean obtained() {
        return obtained;
    }

    @Override
    public boolean registered() {
        return registered;
    }

    @Override
    public String toString() {
        return "TokenStatus{"
                + "obtained=" + obtained + ", "
                + "registered=" + registered
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares with any TokenStatus implementation through its accessors.
        if (o instanceof FcmManager.TokenStatus) {
            FcmManager.TokenStatus that = (FcmManager.TokenStatus) o;
            return this.obtained == that.obtained()
                    && this.registered == that.registered();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, folded in with
        // the same 1000003 multiply-and-XOR scheme.
        h$ ^= obtained ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= registered ? 1231 : 1237;
        return h$;
    }
}
