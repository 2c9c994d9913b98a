/*
 * Immutable time-shift settings: the playback speed from which audio is muted, plus three nested
 * configs for in-memory buffering, catchup and recording. The nested Builder collects values in
 * public fields. build() creates an instance only when all four values are present, and otherwise
 * throws IllegalStateException naming the missing ones. equals accepts any TimeShiftConfig through
 * its getters, and hashCode mixes the same four values.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import work.impl.MiscUtils;

public final class TimeShiftConfigValue extends TimeShiftConfig {

    /**
     * Compared and hashed by its raw bits, as Float.equals does, so NaN equals NaN and 0.0f
     * differs from -0.0f.
     */
    public final float           muteFromSpeed;
    public final InMemoryConfig  inMemory;
    public final CatchupConfig   catchup;
    public final RecordingConfig recording;

    public TimeShiftConfigValue(float muteFromSpeed,
                                InMemoryConfig inMemory,
                                CatchupConfig catchup,
                                RecordingConfig recording) {
        this.muteFromSpeed = muteFromSpeed;
        this.inMemory = inMemory;
        this.catchup = catchup;
        this.recording = recording;
    }

    @Override
    public CatchupConfig getCatchup() {
        return catchup;
    }

    @Override
    public InMemoryConfig getInMemory() {
        return inMemory;
    }

    @Override
    public float getMuteFromSpeed() {
        return muteFromSpeed;
    }

    @Override
    public RecordingConfig getRecording() {
        return recording;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof TimeShiftConfig) {
            TimeShiftConfig that = (TimeShiftConfig) o;
            // The three nested configs are dereferenced directly; they are non-null in instances
            // from build(), which rejects null for each.
            return Float.floatToIntBits(muteFromSpeed) == Float.floatToIntBits(that.getMuteFromSpeed())
                    && inMemory.equals(that.getInMemory())
                    && catchup.equals(that.getCatchup())
                    && recording.equals(that.getRecording());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-xor mix as the other config values, taking the
        // float's bit pattern so the hash agrees with equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= Float.floatToIntBits(muteFromSpeed);
        h$ *= 1000003;
        h$ ^= inMemory.hashCode();
        h$ *= 1000003;
        h$ ^= catchup.hashCode();
        h$ *= 1000003;
        h$ ^= recording.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "TimeShiftConfig{"
                + "muteFromSpeed=" + muteFromSpeed + ", "
                + "inMemory=" + inMemory + ", "
                + "catchup=" + catchup + ", "
                + "recording=" + recording
                + "}";
    }

    public static final class Builder {
        public float muteFromSpeed;
        public InMemoryConfig inMemory;
        public CatchupConfig catchup;
        public RecordingConfig recording;
        // bit 0: muteFromSpeed is set
        public byte setFields;

        /**
         * The only primitive, muteFromSpeed, is tracked by bit 0 of setFields, and the three
         * object fields count as set when non-null. setFields must be exactly 1.
         */
        public TimeShiftConfigValue build() {
            if (setFields == 1 && inMemory != null && catchup != null && recording != null) {
                return new TimeShiftConfigValue(muteFromSpeed, inMemory, catchup, recording);
            }
            StringBuilder missing = new StringBuilder();
            if ((1 & setFields) == 0) {
                missing.append(" muteFromSpeed");
            }
            if (inMemory == null) {
                missing.append(" inMemory");
            }
            if (catchup == null) {
                missing.append(" catchup");
            }
            if (recording == null) {
                missing.append(" recording");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
        }
    }
}
