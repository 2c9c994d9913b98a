/*
 * Immutable value implementation of FcmManager.HashedToken that rejects null fields and compares
 * by iidAndToken and hash.
 */
package by.rennelor.fcm;

public final class HashedTokenValue extends FcmManager.HashedToken {

    public final FcmManager.IidAndToken iidAndToken;
    public final String hash;

    /**
     * Each null argument throws a NullPointerException naming the field, so the accessors never
     * return null.
     */
    public HashedTokenValue(FcmManager.IidAndToken iidAndToken, String hash) {
        if (iidAndToken == null) {
            throw new NullPointerException("Null iidAndToken");
        }
        this.iidAndToken = iidAndToken;
        if (hash == null) {
            throw new NullPointerException("Null hash");
        }
        this.hash = hash;
    }

    @Override
    public FcmManager.IidAndToken iidAndToken() {
        return iidAndToken;
    }

    @Override
    public String hash() {
        return hash;
    }

    @Override
    public String toString() {
        // The nested pair prints through IidAndToken's final toString, so its token is masked
        // while the hash prints whole.
        return "HashedToken{"
                + "iidAndToken=" + iidAndToken + ", "
                + "hash=" + hash
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any HashedToken implementation, comparing through its accessors.
        if (o instanceof FcmManager.HashedToken) {
            FcmManager.HashedToken that = (FcmManager.HashedToken) o;
            return this.iidAndToken.equals(that.iidAndToken())
                    && this.hash.equals(that.hash());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field's hash in turn; int overflow simply wraps.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= iidAndToken.hashCode();
        h$ *= 1000003;
        h$ ^= hash.hashCode();
        return h$;
    }
}
