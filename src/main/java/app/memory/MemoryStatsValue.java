/*
 * Immutable MemoryStats produced by MemoryStatsReader, holding the device snapshot, available
 * bytes, last trim level, process counters and an optional heap summary. Equality matches any
 * MemoryStats through its getters. Of all the fields, only the summary is compared and hashed with
 * null handling.
 */
package app.memory;

public final class MemoryStatsValue extends MemoryStats {

    public final Device device;
    public final long availMem;
    public final int lastTrimLevel;
    public final ProcessMemory processMemory;
    public final HeapSummary summary;

    public MemoryStatsValue(
            final Device device,
            final long availMem,
            final int lastTrimLevel,
            final ProcessMemoryValue processMemory,
            final HeapSummaryValue summaryValue
    ) {
        // The device is required. processMemory is not checked here even though equals and
        // hashCode dereference it. The summary may be null below API 23.
        if (device == null) {
            throw new NullPointerException("Null device");
        }
        this.device = device;
        this.availMem = availMem;
        this.lastTrimLevel = lastTrimLevel;
        this.processMemory = processMemory;
        this.summary = summaryValue;
    }

    @Override
    public final long getAvailMem() {
        return availMem;
    }

    @Override
    public final Device getDevice() {
        return device;
    }

    @Override
    public final int getLastTrimLevel() {
        return lastTrimLevel;
    }

    @Override
    public final ProcessMemory getProcessMemory() {
        return processMemory;
    }

    @Override
    public final HeapSummary getSummary() {
        return summary;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MemoryStats) {
            final MemoryStats that = (MemoryStats) o;
            return device.equals(that.getDevice())
                    && availMem == that.getAvailMem()
                    && lastTrimLevel == that.getLastTrimLevel()
                    && processMemory.equals(that.getProcessMemory())
                    && (summary == null ? that.getSummary() == null : summary.equals(that.getSummary()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = (device.hashCode() ^ 1000003) * 1000003;
        // The long is folded into an int by XORing its high and low 32-bit halves, as
        // Long.hashCode does; for example, 4294967297 gives 1 ^ 4294967297, which casts to 0.
        h = (h ^ (int) (availMem >>> 32 ^ availMem)) * 1000003;
        h = (h ^ lastTrimLevel) * 1000003;
        h = (h ^ processMemory.hashCode()) * 1000003;
        return h ^ (summary == null ? 0 : summary.hashCode());
    }
}
