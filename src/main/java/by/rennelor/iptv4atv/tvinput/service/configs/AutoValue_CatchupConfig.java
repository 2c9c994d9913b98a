/*
 * Immutable catch-up and recording settings with a builder. The builder marks each of the six
 * primitive properties with one bit of setFields, and build() throws until all six are set.
 * roundStartPos and keepWatchedRecordingsAutoThreshold are optional and pass through as null when
 * never given. equals accepts any CatchupConfig and compares through its accessors, and hashCode
 * folds the same eight values, so instances of other subclasses can compare equal.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import androidx.annotation.Nullable;

import java.util.Objects;

import org.joda.time.Duration;

import work.impl.MiscUtils;

public final class AutoValue_CatchupConfig extends CatchupConfig {

    public final boolean enabled;
    public final int daysIfMissing;
    /**
     * Nullable: the builder does not require it, so readers must handle null.
     */
    @Nullable public final Duration roundStartPos;
    public final boolean recording;
    public final boolean recordingAuto;
    public final long debounceRecordingAutoMs;
    public final int recordingAutoPrefDefault;
    @Nullable public final Duration keepWatchedRecordingsAutoThreshold;

    /**
     * No argument is checked; the builder is the path that enforces the required properties.
     */
    public AutoValue_CatchupConfig(boolean enabled, int daysIfMissing, @Nullable Duration roundStartPos,
                                   boolean recording, boolean recordingAuto, long debounceRecordingAutoMs,
                                   int recordingAutoPrefDefault,
                                   @Nullable Duration keepWatchedRecordingsAutoThreshold) {
        this.enabled = enabled;
        this.daysIfMissing = daysIfMissing;
        this.roundStartPos = roundStartPos;
        this.recording = recording;
        this.recordingAuto = recordingAuto;
        this.debounceRecordingAutoMs = debounceRecordingAutoMs;
        this.recordingAutoPrefDefault = recordingAutoPrefDefault;
        this.keepWatchedRecordingsAutoThreshold = keepWatchedRecordingsAutoThreshold;
    }

    @Override
    public boolean enabled() {
        return enabled;
    }

    @Override
    public int daysIfMissing() {
        return daysIfMissing;
    }

    @Nullable
    @Override
    public Duration roundStartPos() {
        return roundStartPos;
    }

    @Override
    public boolean recording() {
        return recording;
    }

    @Override
    public boolean recordingAuto() {
        return recordingAuto;
    }

    @Override
    public long debounceRecordingAutoMs() {
        return debounceRecordingAutoMs;
    }

    @Override
    public int recordingAutoPrefDefault() {
        return recordingAutoPrefDefault;
    }

    @Nullable
    @Override
    public Duration keepWatchedRecordingsAutoThreshold() {
        return keepWatchedRecordingsAutoThreshold;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The durations use Objects.equals because either may be null; the rest are primitives
        // compared with ==.
        if (o instanceof CatchupConfig) {
            CatchupConfig that = (CatchupConfig) o;
            return enabled == that.enabled()
                    && daysIfMissing == that.daysIfMissing()
                    && Objects.equals(roundStartPos, that.roundStartPos())
                    && recording == that.recording()
                    && recordingAuto == that.recordingAuto()
                    && debounceRecordingAutoMs == that.debounceRecordingAutoMs()
                    && recordingAutoPrefDefault == that.recordingAutoPrefDefault()
                    && Objects.equals(keepWatchedRecordingsAutoThreshold, that.keepWatchedRecordingsAutoThreshold());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs in that field's hash.
        // Booleans add 1231 or 1237, as Boolean.hashCode does, and null durations add 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= daysIfMissing;
        h$ *= 1000003;
        h$ ^= (roundStartPos == null) ? 0 : roundStartPos.hashCode();
        h$ *= 1000003;
        h$ ^= recording ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= recordingAuto ? 1231 : 1237;
        h$ *= 1000003;
        // Folds the long's high and low 32 bits together, as Long.hashCode does. For 5000 ms the
        // high half is 0, so the contribution is 5000.
        h$ ^= (int) ((debounceRecordingAutoMs >>> 32) ^ debounceRecordingAutoMs);
        h$ *= 1000003;
        h$ ^= recordingAutoPrefDefault;
        h$ *= 1000003;
        h$ ^= (keepWatchedRecordingsAutoThreshold == null) ? 0 : keepWatchedRecordingsAutoThreshold.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        // Null durations print as "null".
        return "CatchupConfig{"
                + "enabled=" + enabled + ", "
                + "daysIfMissing=" + daysIfMissing + ", "
                + "roundStartPos=" + roundStartPos + ", "
                + "recording=" + recording + ", "
                + "recordingAuto=" + recordingAuto + ", "
                + "debounceRecordingAutoMs=" + debounceRecordingAutoMs + ", "
                + "recordingAutoPrefDefault=" + recordingAutoPrefDefault + ", "
                + "keepWatchedRecordingsAutoThreshold=" + keepWatchedRecordingsAutoThreshold
                + "}";
    }

    /**
     * Bits in setFields for the primitives: enabled 1, daysIfMissing 2, recording 4, recordingAuto 8,
     * debounceRecordingAutoMs 16, recordingAutoPrefDefault 32. The two durations may stay null.
     */
    public static final class Builder {
        /**
         * Public mutable fields start at Java defaults (false, 0, null). Writing them directly
         * bypasses setFields, so build() would still report them missing.
         */
        public boolean enabled;
        public int daysIfMissing;
        public Duration roundStartPos;
        public boolean recording;
        public boolean recordingAuto;
        public long debounceRecordingAutoMs;
        public int recordingAutoPrefDefault;
        public Duration keepWatchedRecordingsAutoThreshold;
        /**
         * Six bits, 1 through 32, one per primitive; a byte holds their total of 63.
         */
        public byte setFields;

        /**
         * Every setter returns this so calls chain. Calling one twice keeps the last value, and
         * its bit stays set.
         */
        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            setFields |= 1;
            return this;
        }

        public Builder daysIfMissing(int daysIfMissing) {
            this.daysIfMissing = daysIfMissing;
            setFields |= 2;
            return this;
        }

        /**
         * No bit: roundStartPos is optional, and null is stored as given.
         */
        public Builder roundStartPos(@Nullable Duration roundStartPos) {
            this.roundStartPos = roundStartPos;
            return this;
        }

        public Builder recording(boolean recording) {
            this.recording = recording;
            setFields |= 4;
            return this;
        }

        public Builder recordingAuto(boolean recordingAuto) {
            this.recordingAuto = recordingAuto;
            setFields |= 8;
            return this;
        }

        /**
         * Stored as given; no range is checked, so zero or a negative value passes.
         */
        public Builder debounceRecordingAutoMs(long debounceRecordingAutoMs) {
            this.debounceRecordingAutoMs = debounceRecordingAutoMs;
            setFields |= 16;
            return this;
        }

        public Builder recordingAutoPrefDefault(int recordingAutoPrefDefault) {
            this.recordingAutoPrefDefault = recordingAutoPrefDefault;
            setFields |= 32;
            return this;
        }

        /**
         * Optional like roundStartPos; null is stored as given.
         */
        public Builder keepWatchedRecordingsAutoThreshold(@Nullable Duration keepWatchedRecordingsAutoThreshold) {
            this.keepWatchedRecordingsAutoThreshold = keepWatchedRecordingsAutoThreshold;
            return this;
        }

        public CatchupConfig build() {
            // 63 is 1+2+4+8+16+32. For example, if every setter except debounceRecordingAutoMs and
            // recordingAutoPrefDefault was called, setFields is 15 and both of those names are
            // reported.
            if (setFields != 63) {
                StringBuilder missing = new StringBuilder();
                if ((setFields & 1) == 0) {
                    missing.append(" enabled");
                }
                if ((setFields & 2) == 0) {
                    missing.append(" daysIfMissing");
                }
                if ((setFields & 4) == 0) {
                    missing.append(" recording");
                }
                if ((setFields & 8) == 0) {
                    missing.append(" recordingAuto");
                }
                if ((setFields & 16) == 0) {
                    missing.append(" debounceRecordingAutoMs");
                }
                if ((setFields & 32) == 0) {
                    missing.append(" recordingAutoPrefDefault");
                }
                // The listed names follow declaration order, each with a leading space. The two
                // optional durations are never listed.
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
            }
            // Declared to return CatchupConfig, so callers see the abstract type while the
            // instance is an AutoValue_CatchupConfig.
            return new AutoValue_CatchupConfig(enabled, daysIfMissing, roundStartPos, recording, recordingAuto,
                    debounceRecordingAutoMs, recordingAutoPrefDefault, keepWatchedRecordingsAutoThreshold);
        }
    }
}
