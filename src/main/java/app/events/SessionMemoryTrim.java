/*
 * Value object for a memory trim with a required kind and reason. It matches any SessionTrimBase
 * whose kind and reason are equal.
 */
package app.events;

public final class SessionMemoryTrim extends SessionTrimBase {

    /**
     * kind is checked and stored before reason is checked. Either null throws NullPointerException
     * with a message naming that field.
     */
    public SessionMemoryTrim(String trimmedKind, String trimReason) {
        if (trimmedKind == null) {
            throw new NullPointerException("Null kind");
        }
        kind = trimmedKind;
        if (trimReason == null) {
            throw new NullPointerException("Null reason");
        }
        reason = trimReason;
    }

    @Override
    public final String getKind() {
        return kind;
    }

    @Override
    public final String getReason() {
        return reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof SessionTrimBase) {
            SessionTrimBase that = (SessionTrimBase) other;
            String thatKind = that.getKind();
            return kind.equals(thatKind)
                && reason.equals(that.getReason());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hash is the seed xor the kind hash, times 1000003, xor the reason hash. Both fields are
        // non-null after construction, so no null branch is needed.
        int h = 1000003;
        h ^= kind.hashCode();
        h *= 1000003;
        h ^= reason.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "SessionMemoryTrim{"
            + "kind=" + kind + ", "
            + "reason=" + reason
            + "}";
    }

    public final String kind;
    public final String reason;
}
