/*
 * Holds a payload and an error as a Result, and either may be null. The constructor takes an
 * ActionLogoResult and an IOException and casts the payload to T unchecked, so a caller expecting
 * another T sees a ClassCastException only when it uses the payload.
 */
package app.playlist.install;

import app.logo.ActionLogoResult;

import java.io.IOException;

public final class AutoValueResult<T> extends Result<T> {
    public final T payload;
    public final Throwable error;

    public AutoValueResult(ActionLogoResult payload, IOException error) {
        this.payload = (T) payload;
        this.error = error;
    }

    @Override
    public final T payload() {
        return payload;
    }

    @Override
    public final Throwable error() {
        return error;
    }

    @Override
    public final String toString() {
        return "Result{"
                + "payload=" + payload + ", "
                + "error=" + error
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Result) {
            Result<?> that = (Result<?>) o;
            // A null field matches only null on the other side, and a non-null field compares with
            // equals; hashCode uses 0 for a null field to match.
            return (this.payload == null ? that.payload() == null : this.payload.equals(that.payload()))
                    && (this.error == null ? that.error() == null : this.error.equals(that.error()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (payload == null) ? 0 : this.payload.hashCode();
        h$ *= 1000003;
        h$ ^= (error == null) ? 0 : this.error.hashCode();
        return h$;
    }
}
