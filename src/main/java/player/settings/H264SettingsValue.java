/*
 * Immutable H264Settings with two boolean flags, plus value equality, hashing, toString and a
 * builder that tracks which flags were set. The builder is created only from an existing settings
 * object, which marks both flags as set. So build after toBuilder succeeds unless initBits is
 * changed directly, which its public field allows.
 */
package player.settings;

import work.impl.MiscUtils;

public final class H264SettingsValue extends H264Settings {
    public final boolean allowNonIdrKeyframes;
    public final boolean detectAccessUnits;

    public H264SettingsValue(
            boolean allowNonIdrKeyframes,
            boolean detectAccessUnits) {
        this.allowNonIdrKeyframes = allowNonIdrKeyframes;
        this.detectAccessUnits = detectAccessUnits;
    }

    @Override
    public final boolean getAllowNonIdrKeyframes() {
        return allowNonIdrKeyframes;
    }

    @Override
    public final boolean getDetectAccessUnits() {
        return detectAccessUnits;
    }

    @Override
    public final H264SettingsValue.H264SettingsBuilder toBuilder() {
        return new H264SettingsValue.H264SettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof H264Settings) {
            H264Settings that = (H264Settings) object;
            // Compares through the other object's getters, so any H264Settings with the same two
            // flags counts as equal.
            return (this.allowNonIdrKeyframes == that.getAllowNonIdrKeyframes())
                    && (this.detectAccessUnits == that.getDetectAccessUnits());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false; each is XORed in
        // after the usual multiply, in field order.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.allowNonIdrKeyframes ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= this.detectAccessUnits ? 1231 : 1237;
        return h$;
    }

    @Override
    public final String toString() {
        return "PlayerH264Settings{"
                + "allowNonIdrKeyframes=" + allowNonIdrKeyframes + ", "
                + "detectAccessUnits=" + detectAccessUnits
                + "}";
    }

    public static final class H264SettingsBuilder extends H264Settings.H264SettingsBaseBuilder {

        public boolean allowNonIdrKeyframes;
        public boolean detectAccessUnits;
        /**
         * Bit 0 marks allowNonIdrKeyframes as set and bit 1 marks detectAccessUnits; build needs
         * both, that is, the value 3.
         */
        public byte initBits;

        public H264SettingsBuilder(H264Settings source) {
            this.allowNonIdrKeyframes = source.getAllowNonIdrKeyframes();
            this.detectAccessUnits = source.getDetectAccessUnits();
            // A copied source counts as having both flags set.
            initBits = 0b11;
        }

        public final H264SettingsBuilder allowNonIdrKeyframes(boolean allowNonIdrKeyframes) {
            this.allowNonIdrKeyframes = allowNonIdrKeyframes;
            initBits |= 0b1;
            return this;
        }

        public final H264SettingsBuilder detectAccessUnits(boolean detectAccessUnits) {
            this.detectAccessUnits = detectAccessUnits;
            initBits |= 0b10;
            return this;
        }

        public final H264SettingsValue build() {
            // Example: if initBits were 1, only detectAccessUnits would be missing, and the
            // message would name just that field.
            if (this.initBits == 0x3) {
                return new H264SettingsValue(allowNonIdrKeyframes, detectAccessUnits);
            }

            StringBuilder builder = new StringBuilder();
            if ((this.initBits & 0x1) == 0) {
                builder.append(" allowNonIdrKeyframes");
            }
            if ((this.initBits & 0x2) == 0) {
                builder.append(" detectAccessUnits");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }
}
