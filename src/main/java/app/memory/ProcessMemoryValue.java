/*
 * Immutable set of five per-process memory totals taken from Debug.MemoryInfo, in kilobytes as the
 * platform reports them. Equality matches any MemoryStats.ProcessMemory through its getters. The
 * hash folds each field into a running value with multiplier 1000003.
 */
package app.memory;

public final class ProcessMemoryValue extends MemoryStats.ProcessMemory {

    public final int totalPss;
    public final int totalPrivateDirty;
    public final int totalSharedDirty;
    public final int totalPrivateClean;
    public final int totalSharedClean;

    /**
     * Argument order is pss, private dirty, shared dirty, private clean, shared clean.
     * MemoryStatsReader passes them in that order, and swapping two ints would compile without
     * error.
     */
    public ProcessMemoryValue(
            int totalPss,
            int totalPrivateDirty,
            int totalSharedDirty,
            int totalPrivateClean,
            int totalSharedClean) {
        this.totalPss = totalPss;
        this.totalPrivateDirty = totalPrivateDirty;
        this.totalSharedDirty = totalSharedDirty;
        this.totalPrivateClean = totalPrivateClean;
        this.totalSharedClean = totalSharedClean;
    }

    @Override
    public final int getTotalPrivateClean() {
        return totalPrivateClean;
    }

    @Override
    public final int getTotalPrivateDirty() {
        return totalPrivateDirty;
    }

    @Override
    public final int getTotalPss() {
        return totalPss;
    }

    @Override
    public final int getTotalSharedClean() {
        return totalSharedClean;
    }

    @Override
    public final int getTotalSharedDirty() {
        return totalSharedDirty;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MemoryStats.ProcessMemory) {
            final MemoryStats.ProcessMemory that = (MemoryStats.ProcessMemory) o;
            return totalPss == that.getTotalPss()
                    && totalPrivateDirty == that.getTotalPrivateDirty()
                    && totalSharedDirty == that.getTotalSharedDirty()
                    && totalPrivateClean == that.getTotalPrivateClean()
                    && totalSharedClean == that.getTotalSharedClean();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Fields enter in constructor order. With all five at zero, the result is 1000003 to the
        // fifth power wrapped to 32 bits, which is odd and so never zero.
        return ((((totalPss ^ 1000003) * 1000003 ^ totalPrivateDirty) * 1000003 ^ totalSharedDirty) * 1000003
                ^ totalPrivateClean) * 1000003 ^ totalSharedClean;
    }
}
