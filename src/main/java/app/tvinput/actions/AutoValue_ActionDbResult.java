/*
 * Immutable counts from one database action on a channel's programs: added, updated, unchanged,
 * removed and ignored rows, keyed by channelId. The constructor takes no ignored count and sets it
 * to 0. A value compares equal to any ActionDbResult whose six accessors return the same results,
 * and toString uses the base type's name.
 */
package app.tvinput.actions;

public final class AutoValue_ActionDbResult extends ActionDbResult {
    public final long channelId;
    public final int added;
    public final int updated;
    public final int unchanged;
    public final int removed;
    public final int ignored;

    public AutoValue_ActionDbResult(long channelId, int added, int updated, int unchanged, int removed) {
        this.channelId = channelId;
        this.added = added;
        this.updated = updated;
        this.unchanged = unchanged;
        this.removed = removed;
        this.ignored = 0;
    }

    @Override
    public int added() {
        return this.added;
    }

    @Override
    public long channelId() {
        return this.channelId;
    }

    @Override
    public int ignored() {
        return this.ignored;
    }

    @Override
    public int removed() {
        return this.removed;
    }

    @Override
    public int unchanged() {
        return this.unchanged;
    }

    @Override
    public boolean equals(Object __o) {
        if (__o == this) return true;
        // ignored is compared too, so an ActionDbResult with a nonzero ignored count never equals
        // one built here.
        if (__o instanceof ActionDbResult) {
            final ActionDbResult another = (ActionDbResult) __o;
            return this.channelId == another.channelId()
                && this.added == another.added()
                && this.updated == another.updated()
                && this.unchanged == another.unchanged()
                && this.removed == another.removed()
                && this.ignored == another.ignored();
        }
        return false;
    }

    @Override
    public int updated() {
        return this.updated;
    }

    @Override
    public int hashCode() {
        int __h = 0xf4243;
        // The long is folded to an int by XOR of its high and low halves. For channelId
        // 0x100000002 that is 1 XOR 0x100000002, which casts to 3.
        __h ^= (int) ((this.channelId >>> 32) ^ this.channelId);
        __h *= 1000003;
        __h ^= this.added;
        __h *= 1000003;
        __h ^= this.updated;
        __h *= 1000003;
        __h ^= this.unchanged;
        __h *= 1000003;
        __h ^= this.removed;
        __h *= 1000003;
        __h ^= this.ignored;
        return __h;
    }

    @Override
    public String toString() {
        return "ActionDbResult{"
            + "channelId=" + this.channelId
            + ", added=" + this.added
            + ", updated=" + this.updated
            + ", unchanged=" + this.unchanged
            + ", removed=" + this.removed
            + ", ignored=" + this.ignored
            + "}";
    }
}
