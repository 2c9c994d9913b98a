/*
 * Named event carrying an optional Bundle of parameters. The name is required and the Bundle may
 * be null, and the pair is compared with any ExtraSource through its getters.
 */
package app.events;

import android.os.Bundle;

public final class CustomEvent extends ExtraSource {

    /**
     * Parameters come bundle first and name second. A null name fails here with
     * NullPointerException, so equals and hashCode can call methods on it without checks.
     */
    public CustomEvent(Bundle params, String eventName) {
        if (eventName == null) {
            throw new NullPointerException("Null name");
        }
        this.name = eventName;
        this.params = params;
    }

    @Override
    public final String getId() {
        return name;
    }

    @Override
    public final Bundle getExtras() {
        return params;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof ExtraSource) {
            ExtraSource that = (ExtraSource) other;
            String thatName = that.getId();
            // The params check is null-safe: a null Bundle matches only a null Bundle from the
            // other side, and otherwise Bundle.equals decides.
            return this.name.equals(thatName)
                && (this.params == null
                    ? that.getExtras() == null
                    : this.params.equals(that.getExtras()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= this.name.hashCode();
        h *= 1000003;
        h ^= this.params == null ? 0 : this.params.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "CustomEvent{"
            + "name=" + this.name + ", "
            + "params=" + this.params
            + "}";
    }

    public final String name;
    public final Bundle params;
}
