/*
 * Immutable SessionError value: the constructor checks its inputs, and the getters return the
 * stored fields. equals, hashCode and toString are derived from all four fields. equals accepts
 * any SessionError and compares through its getters, so the message builder may be null on either
 * side.
 */
package app.session;

import app.error.ErrorMessage;
import enums.FlatBufferEnums;
import solver.SolverMath;

public final class SessionErrorValue extends SessionError {

    public final Throwable error;

    public final ErrorMessage.Builder messageBuilder;

    /**
     * Zero is refused for both affects, and the constructor reports it as a NullPointerException,
     * the same as a null error.
     */
    public final int sessionAffect;

    public final int userAffect;

    public SessionErrorValue(
            Throwable error,
            ErrorMessage.Builder messageBuilder,
            int sessionAffect,
            int userAffect) {
        // The error is required because equals and hashCode dereference it without a null check;
        // the message builder is the only nullable field.
        if (error == null) {
            throw new NullPointerException("Null error");
        }
        this.error = error;
        this.messageBuilder = messageBuilder;
        if (sessionAffect == 0) {
            throw new NullPointerException("Null sessionAffect");
        }
        this.sessionAffect = sessionAffect;
        if (userAffect == 0) {
            throw new NullPointerException("Null userAffect");
        }
        this.userAffect = userAffect;
    }

    @Override
    public final Throwable getError() {
        return error;
    }

    @Override
    public final ErrorMessage.Builder getMessageBuilder() {
        return messageBuilder;
    }

    @Override
    public final int getSessionAffect() {
        return sessionAffect;
    }

    @Override
    public final int getUserAffect() {
        return userAffect;
    }

    @Override
    public final String toString() {
        // Affects are printed by name through FlatBufferEnums rather than as raw numbers.
        return "SessionError{"
                + "error=" + error + ", "
                + "messageBuilder=" + messageBuilder + ", "
                + "sessionAffect=" + FlatBufferEnums.sessionAffectName(sessionAffect) + ", "
                + "userAffect=" + FlatBufferEnums.userAffectName(userAffect)
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SessionError) {
            SessionError that = (SessionError) o;
            return (this.error.equals(that.getError()))
                    && (this.messageBuilder == null
                            ? that.getMessageBuilder() == null
                            : this.messageBuilder.equals(that.getMessageBuilder()))
                    && (SolverMath.isEqualTo(this.sessionAffect, that.getSessionAffect()))
                    && (SolverMath.isEqualTo(this.userAffect, that.getUserAffect()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Multiply-then-xor with the odd constant 1000003 mixes each field in turn. A null message
        // builder contributes 0, matching the null-on-both-sides case in equals.
        int h = 1;
        h *= 1000003;
        h ^= error.hashCode();
        h *= 1000003;
        h ^= (messageBuilder == null) ? 0 : messageBuilder.hashCode();
        h *= 1000003;
        h ^= SolverMath.decrement(sessionAffect);
        h *= 1000003;
        h ^= SolverMath.decrement(userAffect);
        return h;
    }
}
