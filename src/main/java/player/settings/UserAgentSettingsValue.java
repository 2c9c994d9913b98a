/*
 * Immutable UserAgentSettings with value equality, hashing and a builder. equals compares mode and
 * force with == and custom through String.equals, and hashCode mixes the three fields in
 * declaration order. The builder tracks mode and force with initBits and treats a null custom
 * string as missing, so build fails unless both bits are set and custom is non-null.
 */
package player.settings;

import work.impl.MiscUtils;

public final class UserAgentSettingsValue extends UserAgentSettings {
    public final int mode;
    public final String custom;
    public final boolean force;

    public UserAgentSettingsValue(
            int mode,
            String custom,
            boolean force) {
        this.mode = mode;
        this.custom = custom;
        this.force = force;
    }

    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public final String getCustom() {
        return custom;
    }

    @Override
    public final boolean isForce() {
        return force;
    }

    @Override
    public final UserAgentSettingsValue.UserAgentSettingsBuilder toBuilder() {
        return new UserAgentSettingsValue.UserAgentSettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof UserAgentSettings) {
            UserAgentSettings that = (UserAgentSettings) object;
            // custom.equals runs on this side's field, which build never leaves null; a null from
            // the other side's getCustom simply compares unequal.
            return (this.mode == that.getMode())
                    && (this.custom.equals(that.getCustom()))
                    && (this.force == that.isForce());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The usual multiply-then-XOR over mode, the custom string's hash and the Boolean.hashCode
        // value of force.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.mode;
        h$ *= 1000003;
        h$ ^= this.custom.hashCode();
        h$ *= 1000003;
        h$ ^= this.force ? 1231 : 1237;
        return h$;
    }

    public static final class UserAgentSettingsBuilder extends UserAgentSettings.UserAgentSettingsBaseBuilder {

        public int mode;
        public String custom;
        public boolean force;
        /**
         * Bit 0 marks mode as set and bit 1 marks force; build needs the value 3.
         */
        public byte initBits;

        /**
         * Starts with nothing set; UserAgentSettings.builder() fills the fields and sets the bits.
         */
        public UserAgentSettingsBuilder() {
        }

        public UserAgentSettingsBuilder(UserAgentSettings source) {
            this.mode = source.getMode();
            this.custom = source.getCustom();
            this.force = source.isForce();
            // Copied values count as set for both tracked fields.
            initBits = 0b11;
        }

        public final UserAgentSettingsValue.UserAgentSettingsBuilder setMode(int mode) {
            this.mode = mode;
            initBits |= 0b1;
            return this;
        }

        /**
         * Sets no bit; only a null custom string blocks build.
         */
        public final UserAgentSettingsValue.UserAgentSettingsBuilder setCustom(String custom) {
            this.custom = custom;
            return this;
        }

        public final UserAgentSettingsValue.UserAgentSettingsBuilder setForce(boolean force) {
            this.force = force;
            initBits |= 0b10;
            return this;
        }

        public final UserAgentSettingsValue build() {
            // Example: a fresh builder given only setMode(2) throws, naming custom and then force.
            if ((this.initBits == 0x3) && (this.custom != null)) {
                return new UserAgentSettingsValue(mode, custom, force);
            }

            StringBuilder builder = new StringBuilder();
            if ((this.initBits & 0x1) == 0) {
                builder.append(" mode");
            }
            if (this.custom == null) {
                builder.append(" custom");
            }
            if ((this.initBits & 0x2) == 0) {
                builder.append(" force");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }
}
