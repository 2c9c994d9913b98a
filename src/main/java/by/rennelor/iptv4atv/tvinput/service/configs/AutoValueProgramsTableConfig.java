/*
 * Fluent builder that writes programs-table settings into a ProgramsTableConfigValue.Builder and
 * hands over to its build(). The two int setters mark bits 1 and 2 in that builder's setFields.
 * The two durations are guarded by null checks instead. trimMemory is stored with neither, so it
 * may stay null.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;

import org.joda.time.Duration;

/**
 * Builder side of the programs table config; the built value is a {@link ProgramsTableConfigValue}.
 */
public final class AutoValueProgramsTableConfig {

    private AutoValueProgramsTableConfig() {
    }

    /**
     * Every setter records its value in a {@link ProgramsTableConfigValue.Builder}, whose build()
     * names every missing required property.
     */
    public static final class AutoValueProgramsTableConfigBuilder {

        /**
         * Public, so callers can reach the underlying builder; every setter writes straight into
         * it.
         */
        public final ProgramsTableConfigValue.Builder builder = new ProgramsTableConfigValue.Builder();

        public AutoValueProgramsTableConfigBuilder setMaxChannels(int maxChannels) {
            builder.maxChannels = maxChannels;
            builder.setFields |= 1;
            return this;
        }

        public AutoValueProgramsTableConfigBuilder setLookupOffsetFrom(Duration lookupOffsetFrom) {
            if (lookupOffsetFrom == null) {
                throw new NullPointerException("Null lookupOffsetFrom");
            }
            builder.lookupOffsetFrom = lookupOffsetFrom;
            return this;
        }

        public AutoValueProgramsTableConfigBuilder setLookupOffsetTo(Duration lookupOffsetTo) {
            if (lookupOffsetTo == null) {
                throw new NullPointerException("Null lookupOffsetTo");
            }
            builder.lookupOffsetTo = lookupOffsetTo;
            return this;
        }

        /**
         * No null check and no bit: trimMemory is stored as given, including null.
         */
        public AutoValueProgramsTableConfigBuilder setTrimMemory(ComponentCallbacksConfig trimMemory) {
            builder.trimMemory = trimMemory;
            return this;
        }

        public AutoValueProgramsTableConfigBuilder setKeepChannelsOnTrim(int keepChannelsOnTrim) {
            builder.keepChannelsOnTrim = keepChannelsOnTrim;
            // Bit 2. With bit 1 from setMaxChannels, setFields reaches 3 once both ints are set.
            builder.setFields |= 2;
            return this;
        }

        public ProgramsTableConfigValue build() {
            return builder.build();
        }
    }
}
