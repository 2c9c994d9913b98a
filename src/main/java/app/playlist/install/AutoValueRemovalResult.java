/*
 * Carries four removal counts, for channels, programs, recordings and previews, as an immutable
 * RemovalResult. The counts are stored as given with no range check, so negative values are kept;
 * equality and hashing use all four.
 */
package app.playlist.install;

public final class AutoValueRemovalResult extends RemovalResult {
    public final int channelsRemoved;
    public final int programsRemoved;
    public final int recordingsRemoved;
    public final int previewsRemoved;

    public AutoValueRemovalResult(
            int channelsRemoved,
            int programsRemoved,
            int recordingsRemoved,
            int previewsRemoved) {
        this.channelsRemoved = channelsRemoved;
        this.programsRemoved = programsRemoved;
        this.recordingsRemoved = recordingsRemoved;
        this.previewsRemoved = previewsRemoved;
    }

    @Override
    public final int channelsRemoved() {
        return channelsRemoved;
    }

    @Override
    public final int programsRemoved() {
        return programsRemoved;
    }

    @Override
    public final int recordingsRemoved() {
        return recordingsRemoved;
    }

    @Override
    public final int previewsRemoved() {
        return previewsRemoved;
    }

    @Override
    public final String toString() {
        // The label is Result, not the class name, so the printed text alone does not show which
        // result type produced it.
        return "Result{"
                + "channelsRemoved=" + channelsRemoved + ", "
                + "programsRemoved=" + programsRemoved + ", "
                + "recordingsRemoved=" + recordingsRemoved + ", "
                + "previewsRemoved=" + previewsRemoved
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RemovalResult) {
            RemovalResult that = (RemovalResult) o;
            // Any RemovalResult with the same four counts is equal, since the other side is read
            // through its accessors. For example, counts 3, 120, 0, 2 match only 3, 120, 0, 2 in
            // that order.
            return this.channelsRemoved == that.channelsRemoved()
                    && this.programsRemoved == that.programsRemoved()
                    && this.recordingsRemoved == that.recordingsRemoved()
                    && this.previewsRemoved == that.previewsRemoved();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // Each int mixes in directly with no extra hashing; the multiply between steps makes
        // swapped counts hash differently in most cases.
        h$ ^= channelsRemoved;
        h$ *= 1000003;
        h$ ^= programsRemoved;
        h$ *= 1000003;
        h$ ^= recordingsRemoved;
        h$ *= 1000003;
        h$ ^= previewsRemoved;
        return h$;
    }
}
