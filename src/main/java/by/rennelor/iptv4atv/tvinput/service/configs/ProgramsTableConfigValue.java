/*
 * Immutable value holding the programs-table settings: a channel cap, two Joda lookup offsets, an
 * optional trim-memory callback config and a count of channels kept on trim. Its nested Builder
 * gathers values through public fields, and build() turns them into an instance or throws when a
 * required value is absent. equals compares against any ProgramsTableConfig through its accessors,
 * so instances of other implementations of that type can compare equal. hashCode mixes the same
 * five values in declaration order, which keeps it consistent with equals.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;

import org.joda.time.Duration;


import work.impl.MiscUtils;

public final class ProgramsTableConfigValue extends ProgramsTableConfig {

    public final int                      maxChannels;
    public final Duration             lookupOffsetFrom;
    public final Duration             lookupOffsetTo;
    /**
     * The only field allowed to be null: build() does not require it, and equals, hashCode and
     * toString each handle null.
     */
    public final ComponentCallbacksConfig trimMemory;
    public final int                      keepChannelsOnTrim;

    public ProgramsTableConfigValue(int maxChannels,
                                    Duration lookupOffsetFrom,
                                    Duration lookupOffsetTo,
                                    ComponentCallbacksConfig trimMemory,
                                    int keepChannelsOnTrim) {
        this.maxChannels = maxChannels;
        this.lookupOffsetFrom = lookupOffsetFrom;
        this.lookupOffsetTo = lookupOffsetTo;
        this.trimMemory = trimMemory;
        this.keepChannelsOnTrim = keepChannelsOnTrim;
    }

    @Override
    public int keepChannelsOnTrim() {
        return keepChannelsOnTrim;
    }

    @Override
    public Duration lookupOffsetFrom() {
        return lookupOffsetFrom;
    }

    @Override
    public Duration lookupOffsetTo() {
        return lookupOffsetTo;
    }

    @Override
    public int maxChannels() {
        return maxChannels;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ProgramsTableConfig) {
            ProgramsTableConfig that = (ProgramsTableConfig) o;
            // Precondition: lookupOffsetFrom and lookupOffsetTo must be non-null, which build()
            // guarantees; only trimMemory is compared null-safely.
            return maxChannels == that.maxChannels()
                    && lookupOffsetFrom.equals(that.lookupOffsetFrom())
                    && lookupOffsetTo.equals(that.lookupOffsetTo())
                    && (trimMemory == null ? that.trimMemory() == null
                    : trimMemory.equals(that.trimMemory()))
                    && keepChannelsOnTrim == that.keepChannelsOnTrim();
        } else {
            return false;
        }
    }

    @Override
    public ComponentCallbacksConfig trimMemory() {
        return trimMemory;
    }

    @Override
    public int hashCode() {
        // Multiply by 1000003, then xor each field in turn; e.g. maxChannels 50 gives 1 * 1000003
        // = 1000003 (0xF4243), xor 50 (0x32) = 1000049, before the next field is mixed in.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= maxChannels;
        h$ *= 1000003;
        h$ ^= lookupOffsetFrom.hashCode();
        h$ *= 1000003;
        h$ ^= lookupOffsetTo.hashCode();
        h$ *= 1000003;
        h$ ^= (trimMemory == null) ? 0 : trimMemory.hashCode();
        h$ *= 1000003;
        h$ ^= keepChannelsOnTrim;
        return h$;
    }

    @Override
    public String toString() {
        // The printed name is the abstract type ProgramsTableConfig, not this class's name.
        return MiscUtils.appendLong(new StringBuilder("ProgramsTableConfig{maxChannels=").append(maxChannels)
                .append(", lookupOffsetFrom=").append(lookupOffsetFrom)
                .append(", lookupOffsetTo=").append(lookupOffsetTo)
                .append(", trimMemory=").append(trimMemory)
                .append(", keepChannelsOnTrim="), keepChannelsOnTrim, "}");
    }

    public static final class Builder {
        public int maxChannels;
        public Duration lookupOffsetFrom;
        public Duration lookupOffsetTo;
        public ComponentCallbacksConfig trimMemory;
        public int keepChannelsOnTrim;
        // bit 0: maxChannels is set, bit 1: keepChannelsOnTrim is set
        public byte setFields;

        /**
         * Primitive ints cannot be null, so their presence is known only through setFields;
         * assigning maxChannels without setting bit 0 still fails here. Both bits must be set, so
         * setFields must be exactly 3.
         */
        public ProgramsTableConfigValue build() {
            if (setFields == 3 && lookupOffsetFrom != null && lookupOffsetTo != null) {
                return new ProgramsTableConfigValue(maxChannels, lookupOffsetFrom, lookupOffsetTo, trimMemory,
                        keepChannelsOnTrim);
            }
            // Reached only on failure, and it reports every absent property; e.g. setFields 1 with
            // lookupOffsetTo null collects " lookupOffsetTo keepChannelsOnTrim".
            StringBuilder missing = new StringBuilder();
            if ((setFields & 1) == 0) {
                missing.append(" maxChannels");
            }
            if (lookupOffsetFrom == null) {
                missing.append(" lookupOffsetFrom");
            }
            if (lookupOffsetTo == null) {
                missing.append(" lookupOffsetTo");
            }
            if ((setFields & 2) == 0) {
                missing.append(" keepChannelsOnTrim");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
        }
    }
}
