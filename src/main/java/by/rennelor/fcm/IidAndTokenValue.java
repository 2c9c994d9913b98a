/*
 * Immutable value implementation of FcmManager.IidAndToken with non-null fields and field-based
 * equality; its toString comes from the base class and masks the token.
 */
package by.rennelor.fcm;

public final class IidAndTokenValue extends FcmManager.IidAndToken {

    public final String iid;
    public final String token;

    /**
     * A null iid or token throws NullPointerException naming the field.
     */
    public IidAndTokenValue(String iid, String token) {
        if (iid == null) {
            throw new NullPointerException("Null iid");
        }
        this.iid = iid;
        if (token == null) {
            throw new NullPointerException("Null token");
        }
        this.token = token;
    }

    @Override
    public String iid() {
        return iid;
    }

    @Override
    public String token() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equal to any IidAndToken with the same iid and token, whatever its class.
        if (o instanceof FcmManager.IidAndToken) {
            FcmManager.IidAndToken that = (FcmManager.IidAndToken) o;
            return this.iid.equals(that.iid())
                    && this.token.equals(that.token());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same multiply-by-1000003 and XOR scheme as the other value classes, so equal pairs give
        // equal hashes.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= iid.hashCode();
        h$ *= 1000003;
        h$ ^= token.hashCode();
        return h$;
    }
}
