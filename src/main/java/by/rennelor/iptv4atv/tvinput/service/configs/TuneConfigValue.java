/*
 * Immutable tuning settings: timeout and warning periods in seconds, a prefetch delay in
 * milliseconds with an entry count, an optional trim-memory callback config, and how many entries
 * are kept on trim. The nested Builder collects values through public fields, with setFields
 * recording which primitives were assigned. build() either returns an instance or throws
 * IllegalStateException listing every missing property. equals accepts any TuneConfig through its
 * getters, and hashCode mixes all six values in declaration order.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;


import work.impl.MiscUtils;

public final class TuneConfigValue extends TuneConfig {

    public final int                      timeoutSec;
    public final int                      warningSec;
    public final long                     prefetchDelayMs;
    public final int                      prefetchEntries;
    /**
     * Optional: no bit in setFields covers it, so build() accepts null, and equals and hashCode
     * treat null as a distinct value.
     */
    public final ComponentCallbacksConfig trimMemory;
    public final int                      keepEntriesOnTrim;

    public TuneConfigValue(int timeoutSec,
                           int warningSec,
                           long prefetchDelayMs,
                           int prefetchEntries,
                           ComponentCallbacksConfig trimMemory,
                           int keepEntriesOnTrim) {
        this.timeoutSec = timeoutSec;
        this.warningSec = warningSec;
        this.prefetchDelayMs = prefetchDelayMs;
        this.prefetchEntries = prefetchEntries;
        this.trimMemory = trimMemory;
        this.keepEntriesOnTrim = keepEntriesOnTrim;
    }

    @Override
    public int getKeepEntriesOnTrim() {
        return keepEntriesOnTrim;
    }

    @Override
    public long getPrefetchDelayMs() {
        return prefetchDelayMs;
    }

    @Override
    public int getPrefetchEntries() {
        return prefetchEntries;
    }

    @Override
    public int getTimeoutSec() {
        return timeoutSec;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof TuneConfig) {
            TuneConfig that = (TuneConfig) o;
            // All six properties take part, and trimMemory is the only one that needs a null check
            // because the rest are primitives.
            return timeoutSec == that.getTimeoutSec()
                    && warningSec == that.getWarningSec()
                    && prefetchDelayMs == that.getPrefetchDelayMs()
                    && prefetchEntries == that.getPrefetchEntries()
                    && (trimMemory == null ? that.getTrimMemory() == null
                    : trimMemory.equals(that.getTrimMemory()))
                    && keepEntriesOnTrim == that.getKeepEntriesOnTrim();
        } else {
            return false;
        }
    }

    @Override
    public ComponentCallbacksConfig getTrimMemory() {
        return trimMemory;
    }

    @Override
    public int getWarningSec() {
        return warningSec;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= timeoutSec;
        h$ *= 1000003;
        h$ ^= warningSec;
        h$ *= 1000003;
        // Folds the long into an int by xoring its high and low 32-bit halves, as Long.hashCode
        // does; e.g. 1500 ms has a zero high half and contributes 1500.
        h$ ^= (int) ((prefetchDelayMs >>> 32) ^ prefetchDelayMs);
        h$ *= 1000003;
        h$ ^= prefetchEntries;
        h$ *= 1000003;
        h$ ^= (trimMemory == null) ? 0 : trimMemory.hashCode();
        h$ *= 1000003;
        h$ ^= keepEntriesOnTrim;
        return h$;
    }

    @Override
    public String toString() {
        // Prints the abstract type name TuneConfig; the last value and the closing brace go
        // through MiscUtils.appendLong.
        return MiscUtils.appendLong(new StringBuilder("TuneConfig{timeoutSec=").append(timeoutSec)
                .append(", warningSec=").append(warningSec)
                .append(", prefetchDelayMs=").append(prefetchDelayMs)
                .append(", prefetchEntries=").append(prefetchEntries)
                .append(", trimMemory=").append(trimMemory)
                .append(", keepEntriesOnTrim="), keepEntriesOnTrim, "}");
    }

    public static final class Builder {
        public int timeoutSec;
        public int warningSec;
        public long prefetchDelayMs;
        public int prefetchEntries;
        public ComponentCallbacksConfig trimMemory;
        public int keepEntriesOnTrim;
        // one bit per required property, all five set == 31
        public byte setFields;

        /**
         * Bits 1, 2, 4, 8 and 0x10 stand for timeoutSec, warningSec, prefetchDelayMs,
         * prefetchEntries and keepEntriesOnTrim. Assigning a field without its bit still counts as
         * missing.
         */
        public TuneConfigValue build() {
            if (setFields != 31) {
                // Every clear bit is reported; e.g. setFields 21 (0b10101) yields " warningSec
                // prefetchEntries".
                StringBuilder missing = new StringBuilder();
                if ((setFields & 1) == 0) {
                    missing.append(" timeoutSec");
                }
                if ((setFields & 2) == 0) {
                    missing.append(" warningSec");
                }
                if ((setFields & 4) == 0) {
                    missing.append(" prefetchDelayMs");
                }
                if ((setFields & 8) == 0) {
                    missing.append(" prefetchEntries");
                }
                if ((setFields & 0x10) == 0) {
                    missing.append(" keepEntriesOnTrim");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
            }
            return new TuneConfigValue(timeoutSec, warningSec, prefetchDelayMs, prefetchEntries, trimMemory,
                    keepEntriesOnTrim);
        }
    }
}
