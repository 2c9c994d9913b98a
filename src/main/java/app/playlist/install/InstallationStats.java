/*
 * Holds the twenty counts one install reports, grouped for channels, logos and programs, plus
 * recordings, previews and channels with programs, as an immutable ChannelStats. The constructor
 * only stores its arguments, and the accessors return the fields. InstallationResultHandler reads
 * the added, removed and updated sums to decide which change events to send. equals, hashCode and
 * toString all cover the twenty fields in the constructor's order.
 */
package app.playlist.install;

public final class InstallationStats extends ChannelStats {
    /**
     * The accessors are listed in an order unlike the fields and constructor; each returns its own
     * field, so the order here has no effect.
     */
    @Override
    public final int channelsAdded() {
        return this.channelsAdded;
    }

    @Override
    public final int channelsHavePrograms() {
        return this.channelsHavePrograms;
    }

    @Override
    public final int channelsRemoved() {
        return this.channelsRemoved;
    }

    @Override
    public final int channelsUpdated() {
        return this.channelsUpdated;
    }

    @Override
    public final int channelsWithCatchup() {
        return this.channelsWithCatchup;
    }

    @Override
    public final int channelsUnsupported() {
        return this.channelsUnsupported;
    }

    @Override
    public final int channelsUnchanged() {
        return this.channelsUnchanged;
    }

    @Override
    public final int logoRemoved() {
        return this.logoRemoved;
    }

    @Override
    public final int channelsInvalid() {
        return this.channelsInvalid;
    }

    @Override
    public final int logoUnchanged() {
        return this.logoUnchanged;
    }

    @Override
    public final int logoAdded() {
        return this.logoAdded;
    }

    @Override
    public final int logoErrors() {
        return this.logoErrors;
    }

    @Override
    public final int logoUpdated() {
        return this.logoUpdated;
    }

    @Override
    public final int logoIgnored() {
        return this.logoIgnored;
    }

    @Override
    public final int programsAdded() {
        return this.programsAdded;
    }

    @Override
    public final int programsRemoved() {
        return this.programsRemoved;
    }

    @Override
    public final int programsUpdated() {
        return this.programsUpdated;
    }

    @Override
    public final int programsUnchanged() {
        return this.programsUnchanged;
    }

    @Override
    public final int recordingsRemoved() {
        return this.recordingsRemoved;
    }

    @Override
    public final int previewsRemoved() {
        return this.previewsRemoved;
    }

    /**
     * The first seven fields count channels by outcome. Nothing here checks that they add up to a
     * total or that any is non-negative, so each holds whatever the caller passed.
     */
    public final int channelsAdded;
    public final int channelsUpdated;
    public final int channelsUnchanged;
    public final int channelsRemoved;
    public final int channelsUnsupported;
    public final int channelsInvalid;
    public final int channelsWithCatchup;
    /**
     * The six logo counts are independent of the channel counts, and InstallationResultHandler
     * does not read them when it chooses change events.
     */
    public final int logoAdded;
    public final int logoUpdated;
    public final int logoUnchanged;
    public final int logoIgnored;
    public final int logoRemoved;
    public final int logoErrors;
    /**
     * Program counts: added, updated and removed decide whether PROGRAMS_CHANGED is sent, and
     * programsUnchanged does not.
     */
    public final int programsAdded;
    public final int programsUpdated;
    public final int programsUnchanged;
    public final int programsRemoved;
    /**
     * recordingsRemoved and previewsRemoved share names with RemovalResult's counts, but this
     * class does not extend RemovalResult and nothing here copies values between them.
     */
    public final int recordingsRemoved;
    public final int previewsRemoved;
    /**
     * channelsHavePrograms is declared, passed and compared last although it counts channels, so
     * it sits apart from the channel group in every list below.
     */
    public final int channelsHavePrograms;

    /**
     * Twenty int parameters come in a fixed order, and swapping two of them still compiles but
     * silently stores each value under the other name. The order is channels added, updated,
     * unchanged, removed, unsupported, invalid and with catchup; then logos added, updated,
     * unchanged, ignored, removed and errors; then programs added, updated, unchanged and removed;
     * then recordings removed, previews removed and channels that have programs.
     */
    public InstallationStats(
            int channelsAdded,
            int channelsUpdated,
            int channelsUnchanged,
            int channelsRemoved,
            int channelsUnsupported,
            int channelsInvalid,
            int channelsWithCatchup,
            int logoAdded,
            int logoUpdated,
            int logoUnchanged,
            int logoIgnored,
            int logoRemoved,
            int logoErrors,
            int programsAdded,
            int programsUpdated,
            int programsUnchanged,
            int programsRemoved,
            int recordingsRemoved,
            int previewsRemoved,
            int channelsHavePrograms) {
        this.channelsAdded = channelsAdded;
        this.channelsUpdated = channelsUpdated;
        this.channelsUnchanged = channelsUnchanged;
        this.channelsRemoved = channelsRemoved;
        this.channelsUnsupported = channelsUnsupported;
        this.channelsInvalid = channelsInvalid;
        this.channelsWithCatchup = channelsWithCatchup;
        this.logoAdded = logoAdded;
        this.logoUpdated = logoUpdated;
        this.logoUnchanged = logoUnchanged;
        this.logoIgnored = logoIgnored;
        this.logoRemoved = logoRemoved;
        this.logoErrors = logoErrors;
        this.programsAdded = programsAdded;
        this.programsUpdated = programsUpdated;
        this.programsUnchanged = programsUnchanged;
        this.programsRemoved = programsRemoved;
        this.recordingsRemoved = recordingsRemoved;
        this.previewsRemoved = previewsRemoved;
        this.channelsHavePrograms = channelsHavePrograms;
    }

    /**
     * Prints every count by name in constructor order, and this is what
     * InstallationResultHandler's debug line shows.
     */
    @Override
    public final String toString() {
        return "InstallationStats{"
                + "channelsAdded=" + channelsAdded + ", "
                + "channelsUpdated=" + channelsUpdated + ", "
                + "channelsUnchanged=" + channelsUnchanged + ", "
                + "channelsRemoved=" + channelsRemoved + ", "
                + "channelsUnsupported=" + channelsUnsupported + ", "
                + "channelsInvalid=" + channelsInvalid + ", "
                + "channelsWithCatchup=" + channelsWithCatchup + ", "
                + "logoAdded=" + logoAdded + ", "
                + "logoUpdated=" + logoUpdated + ", "
                + "logoUnchanged=" + logoUnchanged + ", "
                + "logoIgnored=" + logoIgnored + ", "
                + "logoRemoved=" + logoRemoved + ", "
                + "logoErrors=" + logoErrors + ", "
                + "programsAdded=" + programsAdded + ", "
                + "programsUpdated=" + programsUpdated + ", "
                + "programsUnchanged=" + programsUnchanged + ", "
                + "programsRemoved=" + programsRemoved + ", "
                + "recordingsRemoved=" + recordingsRemoved + ", "
                + "previewsRemoved=" + previewsRemoved + ", "
                + "channelsHavePrograms=" + channelsHavePrograms
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ChannelStats) {
            ChannelStats that = (ChannelStats) o;
            // Any ChannelStats with the same twenty values is equal, since the other side is read
            // through its accessors, and each field is compared with the accessor of the same
            // name.
            return this.channelsAdded == that.channelsAdded()
                    && this.channelsUpdated == that.channelsUpdated()
                    && this.channelsUnchanged == that.channelsUnchanged()
                    && this.channelsRemoved == that.channelsRemoved()
                    && this.channelsUnsupported == that.channelsUnsupported()
                    && this.channelsInvalid == that.channelsInvalid()
                    && this.channelsWithCatchup == that.channelsWithCatchup()
                    && this.logoAdded == that.logoAdded()
                    && this.logoUpdated == that.logoUpdated()
                    && this.logoUnchanged == that.logoUnchanged()
                    && this.logoIgnored == that.logoIgnored()
                    && this.logoRemoved == that.logoRemoved()
                    && this.logoErrors == that.logoErrors()
                    && this.programsAdded == that.programsAdded()
                    && this.programsUpdated == that.programsUpdated()
                    && this.programsUnchanged == that.programsUnchanged()
                    && this.programsRemoved == that.programsRemoved()
                    && this.recordingsRemoved == that.recordingsRemoved()
                    && this.previewsRemoved == that.previewsRemoved()
                    && this.channelsHavePrograms == that.channelsHavePrograms();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each count is xored in after the running value is multiplied by 1000003, so moving a
        // value to another field changes the hash in most cases; int overflow wraps and does not
        // throw. With all twenty counts zero, each xor adds nothing, and the result is 1
        // multiplied by 1000003 twenty times, wrapped to int.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.channelsAdded;
        h$ *= 1000003;
        h$ ^= this.channelsUpdated;
        h$ *= 1000003;
        h$ ^= this.channelsUnchanged;
        h$ *= 1000003;
        h$ ^= this.channelsRemoved;
        h$ *= 1000003;
        h$ ^= this.channelsUnsupported;
        h$ *= 1000003;
        h$ ^= this.channelsInvalid;
        h$ *= 1000003;
        h$ ^= this.channelsWithCatchup;
        h$ *= 1000003;
        h$ ^= this.logoAdded;
        h$ *= 1000003;
        h$ ^= this.logoUpdated;
        h$ *= 1000003;
        h$ ^= this.logoUnchanged;
        h$ *= 1000003;
        h$ ^= this.logoIgnored;
        h$ *= 1000003;
        h$ ^= this.logoRemoved;
        h$ *= 1000003;
        h$ ^= this.logoErrors;
        h$ *= 1000003;
        h$ ^= this.programsAdded;
        h$ *= 1000003;
        h$ ^= this.programsUpdated;
        h$ *= 1000003;
        h$ ^= this.programsUnchanged;
        h$ *= 1000003;
        h$ ^= this.programsRemoved;
        h$ *= 1000003;
        h$ ^= this.recordingsRemoved;
        h$ *= 1000003;
        h$ ^= this.previewsRemoved;
        h$ *= 1000003;
        // channelsHavePrograms is mixed in last, matching its last place in equals, so equal
        // objects always hash alike.
        h$ ^= this.channelsHavePrograms;
        return h$;
    }
}
