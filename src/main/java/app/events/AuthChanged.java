/*
 * Records a user id and whether the account is anonymous. The id may be null, and equality and
 * hashing treat null as a value of its own.
 */
package app.events;

public final class AuthChanged extends AuthState {

    public AuthChanged(String user, boolean anonymous) {
        userId = user;
        isAnonymous = anonymous;
    }

    @Override
    public final boolean isAnonymous() {
        return isAnonymous;
    }

    @Override
    public final String getUserId() {
        return userId;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof AuthState) {
            AuthState that = (AuthState) other;
            // A null id matches only a null id from the other side; otherwise String.equals
            // decides, and the anonymous flags must also agree.
            return (userId == null
                    ? that.getUserId() == null
                    : userId.equals(that.getUserId()))
                    && isAnonymous == that.isAnonymous();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= userId == null ? 0 : userId.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so the flag adds
        // the same bits it would through the wrapper.
        h ^= isAnonymous ? 1231 : 1237;
        return h;
    }

    @Override
    public final String toString() {
        return "AuthChanged{"
            + "userId=" + userId + ", "
            + "isAnonymous=" + isAnonymous
            + "}";
    }

    public final String userId;
    public final boolean isAnonymous;
}
