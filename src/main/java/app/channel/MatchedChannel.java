/*
 * Immutable ChannelMatch holding a non-null installed channel, a non-null entry and an int rank.
 * IndexedChannelMatcher sets the rank to the position of the matched hash. Equality and hashing
 * cover all three values.
 */
package app.channel;

import java.util.Objects;

public final class MatchedChannel<T> extends ChannelMatch<T> {

    public final InstalledChannel installedChannel;
    public final T entry;
    public final int rank;


    public MatchedChannel(InstalledChannel installedChannel, T entry, int rank) {
        // Null installedChannel or entry throws NullPointerException at construction, so equals
        // and hashCode can call them directly.
        this.installedChannel = Objects.requireNonNull(installedChannel, "Null installedChannel");
        this.entry = Objects.requireNonNull(entry, "Null entry");
        this.rank = rank;
    }

    @Override
    public final InstalledChannel getInstalledChannel() {
        return installedChannel;
    }

    @Override
    public final T getEntry() {
        return entry;
    }

    @Override
    public final int getRank() {
        return rank;
    }

    @Override
    public final String toString() {
        return "MatchedChannel{"
                + "installedChannel=" + installedChannel + ", "
                + "entry=" + entry + ", "
                + "rank=" + rank
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ChannelMatch implementation can be equal, since the other side is read through its
        // getters.
        if (o instanceof ChannelMatch) {
            ChannelMatch<?> that = (ChannelMatch<?>) o;
            return (this.installedChannel.equals(that.getInstalledChannel()))
                    && (this.entry.equals(that.getEntry()))
                    && (this.rank == that.getRank());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR scheme as InstalledChannelValue, with rank
        // XORed in as a plain int.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= installedChannel.hashCode();
        h$ *= 1000003;
        h$ ^= entry.hashCode();
        h$ *= 1000003;
        h$ ^= rank;
        return h$;
    }
}
