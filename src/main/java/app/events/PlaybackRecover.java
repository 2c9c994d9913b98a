/*
 * Immutable recovery event holding one reason string, exposed as label() under Labeled and used
 * alone for equality and hashing.
 */
package app.events;

public final class PlaybackRecover extends Labeled {

    public final String reason;

    public PlaybackRecover(String reason) {
        this.reason = reason;
    }

    @Override
    public final String label() {
        return reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Labeled) {
            Labeled that = (Labeled) obj;
            return reason.equals(that.label());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= reason.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "PlaybackRecover{reason=" + reason + "}";
    }
}
