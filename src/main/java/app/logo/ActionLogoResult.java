/*
 * Immutable value pairing a logo request with an integer status, exposed as a ChannelEvent through
 * LogoResult. Equality and hash cover both fields.
 */
package app.logo;

import logos.LogoRequest;

public final class ActionLogoResult<T> extends LogoResult<T> {

    public final LogoRequest<T> logoTask;
    public final int status;

    public ActionLogoResult(final LogoRequest<T> logoTask, final int status) {
        // A null request is rejected up front, because equals, hashCode and toString all
        // dereference logoTask without further checks.
        if (logoTask == null) {
            throw new NullPointerException("Null logoTask");
        }
        this.logoTask = logoTask;
        this.status = status;
    }

    @Override
    public final LogoRequest<T> getLogoTask() {
        return logoTask;
    }

    @Override
    public final int getStatus() {
        return status;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Matches any LogoResult implementation through its getters, not only this class, so two
        // different implementations with the same request and status compare equal.
        if (o instanceof LogoResult) {
            final LogoResult<?> that = (LogoResult<?>) o;
            return logoTask.equals(that.getLogoTask()) && status == that.getStatus();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (logoTask.hashCode() ^ 1000003) * 1000003 ^ status;
    }

    @Override
    public final String toString() {
        return "ActionLogoResult{logoTask=" + logoTask + ", status=" + status + "}";
    }
}
