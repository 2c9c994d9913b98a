/*
 * Trim event carrying a TrimLevel, whose memory stats are read lazily on first request and kept
 * for later calls. Equality and hash depend only on the level, so two events at the same level are
 * equal even when their stats differ.
 */
package app.memory;

public final class MemoryTrimEvent extends MemoryTrimEventBase {

    // read on first request and cached afterwards
    public transient volatile MemoryStatsValue memoryStats;
    public final TrimLevel level;

    public MemoryTrimEvent(final TrimLevel level) {
        this.level = level;
    }

    @Override
    public final TrimLevel getLevel() {
        return level;
    }

    @Override
    public final MemoryStats getMemoryStats() {
        // Double-checked locking on this instance. The volatile field makes the first result
        // visible to other threads, and the inner check stops a second read when two threads race.
        if (memoryStats == null) {
            synchronized (this) {
                if (memoryStats == null) {
                    // The base method asserts it is off the main thread, so the first call here
                    // must come from a background thread.
                    memoryStats = (MemoryStatsValue) super.getMemoryStats();
                    if (memoryStats == null) {
                        throw new NullPointerException("memoryStats() cannot return null");
                    }
                }
            }
        }
        return memoryStats;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MemoryTrimEventBase) {
            final MemoryTrimEventBase that = (MemoryTrimEventBase) o;
            return level.equals(that.getLevel());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return level.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "MemoryTrimEvent{level=" + level + "}";
    }
}
