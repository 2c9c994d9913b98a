/*
 * Immutable record of a memory trim event that pairs a TrimLevel with MemoryStats, both required
 * and exposed through MemoryTrimState; equals() and hashCode() combine the two.
 */
package app.events;

import app.memory.MemoryStats;
import app.memory.TrimLevel;

public final class MemoryTrim extends MemoryTrimState {

    public final TrimLevel trimLevel;
    public final MemoryStats memoryStats;

    public MemoryTrim(
        TrimLevel trimLevel,
        MemoryStats memoryStats
    ) {
        // Both arguments are rejected with NullPointerException, which lets equals(), hashCode()
        // and toString() dereference the fields without null checks.
        if (trimLevel == null) {
            throw new NullPointerException("Null trimLevel");
        }
        this.trimLevel = trimLevel;
        if (memoryStats == null) {
            throw new NullPointerException("Null memoryStats");
        }
        this.memoryStats = memoryStats;
    }

    @Override
    public final MemoryStats getMemoryStats() {
        return memoryStats;
    }

    @Override
    public final TrimLevel getTrimLevel() {
        return trimLevel;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof MemoryTrimState) {
            MemoryTrimState that = (MemoryTrimState) obj;
            return
                this.trimLevel.equals(that.getTrimLevel())
                && this.memoryStats.equals(that.getMemoryStats());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes trimLevel and then memoryStats; swapping the steps changes the resulting hash.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= trimLevel.hashCode();
        h$ *= 1000003;
        h$ ^= memoryStats.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "MemoryTrim{" +
            "trimLevel=" + trimLevel + ", " +
            "memoryStats=" + memoryStats +
            "}";
    }
}
