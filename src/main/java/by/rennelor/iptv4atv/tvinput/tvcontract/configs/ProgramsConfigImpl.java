/*
 * Holds an immutable ProgramsConfig value and its builder: two millisecond offsets, a prune flag
 * and a maximum age in hours. All four fields are primitives, so the builder tracks each one with
 * a bit in initBits, and whoever fills a field must set its bit alongside it. build() throws
 * IllegalStateException listing the unset fields, and otherwise copies them into a new instance.
 * toBuilder() goes the other way with every bit set, so an unchanged copy always builds.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import work.impl.MiscUtils;

/**
 * The ProgramsConfig value built by ProgramsConfig.builderWithDefaults() and its JSON adapter.
 */
public final class ProgramsConfigImpl extends ProgramsConfig {

    public final long startOffsetMs;
    public final long finishOffsetMs;
    public final boolean pruneWithChannels;
    public final int maxProgramAgeHours;

    public ProgramsConfigImpl(
            long startOffsetMs,
            long finishOffsetMs,
            boolean pruneWithChannels,
            int maxProgramAgeHours) {
        this.startOffsetMs = startOffsetMs;
        this.finishOffsetMs = finishOffsetMs;
        this.pruneWithChannels = pruneWithChannels;
        this.maxProgramAgeHours = maxProgramAgeHours;
    }

    @Override
    public long getStartOffsetMs() {
        return startOffsetMs;
    }

    @Override
    public long getFinishOffsetMs() {
        return finishOffsetMs;
    }

    @Override
    public boolean getPruneWithChannels() {
        return pruneWithChannels;
    }

    @Override
    public int getMaxProgramAgeHours() {
        return maxProgramAgeHours;
    }

    @Override
    public Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any ProgramsConfig through its getters, so equality does not depend on
        // the concrete subclass.
        if (o instanceof ProgramsConfig) {
            ProgramsConfig that = (ProgramsConfig) o;
            return (this.startOffsetMs == that.getStartOffsetMs())
                    && (this.finishOffsetMs == that.getFinishOffsetMs())
                    && (this.pruneWithChannels == that.getPruneWithChannels())
                    && (this.maxProgramAgeHours == that.getMaxProgramAgeHours());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and then XORs in the next field, as LogoConfigImpl does. The long
        // offsets fold their two halves together: startOffsetMs -1 gives 0xFFFFFFFF ^ -1 =
        // 0xFFFFFFFF00000000, which casts to 0. maxProgramAgeHours goes in unchanged.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((this.startOffsetMs >>> 32) ^ this.startOffsetMs);
        h$ *= 1000003;
        h$ ^= (int) ((this.finishOffsetMs >>> 32) ^ this.finishOffsetMs);
        h$ *= 1000003;
        h$ ^= this.pruneWithChannels ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.maxProgramAgeHours;
        return h$;
    }

    @Override
    public String toString() {
        return "ProgramsConfig{"
                + "startOffsetMs=" + startOffsetMs + ", "
                + "finishOffsetMs=" + finishOffsetMs + ", "
                + "pruneWithChannels=" + pruneWithChannels + ", "
                + "maxProgramAgeHours=" + maxProgramAgeHours
                + "}";
    }

    public static final class Builder {

        public long startOffsetMs;
        public long finishOffsetMs;
        public boolean pruneWithChannels;
        public int maxProgramAgeHours;
        /**
         * Bits 1, 2, 4 and 8 mark startOffsetMs, finishOffsetMs, pruneWithChannels and
         * maxProgramAgeHours as set.
         */
        public byte initBits;

        public Builder() {
        }

        public Builder(ProgramsConfig source) {
            this.startOffsetMs = source.getStartOffsetMs();
            this.finishOffsetMs = source.getFinishOffsetMs();
            this.pruneWithChannels = source.getPruneWithChannels();
            this.maxProgramAgeHours = source.getMaxProgramAgeHours();
            // All four bits are set because the source supplies all four values.
            this.initBits = 0b1111;
        }

        public ProgramsConfigImpl build() {
            // Checks each bit in field order; with initBits 0b0101, for example, the list names
            // finishOffsetMs and maxProgramAgeHours.
            if (this.initBits != 0b1111) {
                StringBuilder builder = new StringBuilder();
                if ((this.initBits & 0b0001) == 0) {
                    builder.append(" startOffsetMs");
                }
                if ((this.initBits & 0b0010) == 0) {
                    builder.append(" finishOffsetMs");
                }
                if ((this.initBits & 0b0100) == 0) {
                    builder.append(" pruneWithChannels");
                }
                if ((this.initBits & 0b1000) == 0) {
                    builder.append(" maxProgramAgeHours");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
            }
            return new ProgramsConfigImpl(
                    startOffsetMs,
                    finishOffsetMs,
                    pruneWithChannels,
                    maxProgramAgeHours);
        }
    }
}
