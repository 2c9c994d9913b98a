/*
 * Immutable in-memory time-shift settings with a builder whose four setters each mark one bit of
 * setFields. build() throws until all four are set, then copies the fields into a new
 * AutoValue_InMemoryConfig. equals accepts any InMemoryConfig through its accessors, and hashCode
 * folds the same four values, so equal instances hash alike.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import work.impl.MiscUtils;

public final class AutoValue_InMemoryConfig extends InMemoryConfig {

    public final boolean enabled;
    public final int maxBufferMs;
    public final int maxBufferBytes;
    public final boolean allowIfRecordingEnabled;

    /**
     * No range checks: a zero or negative buffer size is stored as given.
     */
    public AutoValue_InMemoryConfig(boolean enabled, int maxBufferMs, int maxBufferBytes,
                                    boolean allowIfRecordingEnabled) {
        this.enabled = enabled;
        this.maxBufferMs = maxBufferMs;
        this.maxBufferBytes = maxBufferBytes;
        this.allowIfRecordingEnabled = allowIfRecordingEnabled;
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public int maxBufferMs() {
        return maxBufferMs;
    }

    @Override
    public int maxBufferBytes() {
        return maxBufferBytes;
    }

    @Override
    public boolean allowIfRecordingEnabled() {
        return allowIfRecordingEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // All four fields are primitives, so plain == is enough.
        if (o instanceof InMemoryConfig) {
            InMemoryConfig that = (InMemoryConfig) o;
            return enabled == that.enabled()
                    && maxBufferMs == that.maxBufferMs()
                    && maxBufferBytes == that.maxBufferBytes()
                    && allowIfRecordingEnabled == that.allowIfRecordingEnabled();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Applies the 1000003 multiply-then-XOR chain over the fields in declaration order. The
        // two booleans add 1231 or 1237, and the ints add their own value.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= maxBufferMs;
        h$ *= 1000003;
        h$ ^= maxBufferBytes;
        h$ *= 1000003;
        h$ ^= allowIfRecordingEnabled ? 1231 : 1237;
        return h$;
    }

    @Override
    public String toString() {
        return "InMemoryConfig{"
                + "enabled=" + enabled + ", "
                + "maxBufferMs=" + maxBufferMs + ", "
                + "maxBufferBytes=" + maxBufferBytes + ", "
                + "allowIfRecordingEnabled=" + allowIfRecordingEnabled
                + "}";
    }

    /**
     * Bits in setFields: enabled 1, maxBufferMs 2, maxBufferBytes 4, allowIfRecordingEnabled 8.
     */
    public static final class Builder {
        public boolean enabled;
        public int maxBufferMs;
        public int maxBufferBytes;
        public boolean allowIfRecordingEnabled;
        /**
         * Zero on a new builder. Only the setters raise bits and none clears them, so a value once
         * set stays counted.
         */
        public byte setFields;

        /**
         * Setters return this for chaining. Calling one again overwrites the value, and its bit is
         * already set.
         */
        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            setFields |= 1;
            return this;
        }

        public Builder maxBufferMs(int maxBufferMs) {
            this.maxBufferMs = maxBufferMs;
            setFields |= 2;
            return this;
        }

        public Builder maxBufferBytes(int maxBufferBytes) {
            this.maxBufferBytes = maxBufferBytes;
            setFields |= 4;
            return this;
        }

        public Builder allowIfRecordingEnabled(boolean allowIfRecordingEnabled) {
            this.allowIfRecordingEnabled = allowIfRecordingEnabled;
            setFields |= 8;
            return this;
        }

        public InMemoryConfig build() {
            // 15 means all four bits are set. For example, a builder where only enabled and
            // maxBufferBytes were set has 1|4 = 5, and build() lists maxBufferMs and
            // allowIfRecordingEnabled.
            if (setFields != 15) {
                StringBuilder missing = new StringBuilder();
                if ((setFields & 1) == 0) {
                    missing.append(" enabled");
                }
                if ((setFields & 2) == 0) {
                    missing.append(" maxBufferMs");
                }
                if ((setFields & 4) == 0) {
                    missing.append(" maxBufferBytes");
                }
                if ((setFields & 8) == 0) {
                    missing.append(" allowIfRecordingEnabled");
                }
                // Missing names appear in declaration order, each after a space.
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
            }
            // The builder keeps its fields, so calling build() again without changes yields an
            // equal value.
            return new AutoValue_InMemoryConfig(enabled, maxBufferMs, maxBufferBytes, allowIfRecordingEnabled);
        }
    }
}
