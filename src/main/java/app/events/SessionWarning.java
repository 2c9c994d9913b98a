/*
 * Single-field value object holding a warning reason. It is compared with any SessionWarningBase
 * by that reason.
 */
package app.events;

public final class SessionWarning extends SessionWarningBase {

    public SessionWarning(String warnReason) {
        reason = warnReason;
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
        if (other instanceof SessionWarningBase) {
            SessionWarningBase that = (SessionWarningBase) other;
            return reason.equals(that.getReason());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // With only one field, the hash is just the seed xor the reason hash, with no multiply
        // step.
        int h = 1000003;
        h ^= reason.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "SessionWarning{"
            + "reason=" + reason
            + "}";
    }

    public final String reason;
}
