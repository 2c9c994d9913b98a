/*
 * Immutable value tying a value to one channel and a from-to span, exposed as a
 * ProgramsTable.ProgramsRange.
 */
package app.tvinput;

public final class TimedValue<V> extends ProgramsTable.ProgramsRange<V> {

    public final long channelId;
    public final long from;
    public final long to;
    public final V value;

    public TimedValue(long channelId, long from, long to, V value) {
        this.channelId = channelId;
        this.from = from;
        this.to = to;
        // Only value is checked for null; from and to are stored as given, with no check on their
        // order.
        if (value == null) {
            throw new NullPointerException("Null value");
        }
        this.value = value;
    }

    @Override
    public final long channelId() {
        return channelId;
    }

    @Override
    public final long from() {
        return from;
    }

    @Override
    public final long to() {
        return to;
    }

    @Override
    public final V value() {
        return value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Matches any ProgramsRange that has the same channel, the same bounds and an equal value,
        // read through its accessor methods.
        if (obj instanceof ProgramsTable.ProgramsRange) {
            ProgramsTable.ProgramsRange that = (ProgramsTable.ProgramsRange) obj;
            return channelId == that.channelId()
                    && from == that.from()
                    && to == that.to()
                    && value.equals(that.value());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each long is folded to an int by XORing its upper 32 bits into the lower ones. The
        // folded channel, from and to are mixed in that order by XOR and multiplication by
        // 1000003, and the value's hash is XORed in last. For example, channelId 5 folds to 5, so
        // the innermost term is (5 ^ 1000003) * 1000003.
        return value.hashCode() ^ ((((int) (channelId ^ channelId >>> 32) ^ 1000003) * 1000003
                ^ (int) (from ^ from >>> 32)) * 1000003
                ^ (int) (to >>> 32 ^ to)) * 1000003;
    }

    @Override
    public final String toString() {
        return "Entry{channelId=" + channelId + ", from=" + from + ", to=" + to + ", value=" + value + "}";
    }
}
