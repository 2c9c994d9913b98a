/*
 * Immutable DecodersSettings that keeps mode and tunneledPlayback as plain fields, with a builder
 * obtained through toBuilder. equals accepts any DecodersSettings and compares through its
 * getters. hashCode mixes the two fields in a fixed order. The builder's build returns a new value
 * only when mode is marked set and tunneledPlayback is nonzero; otherwise it throws, naming each
 * missing field.
 */
package player.settings;

import solver.SolverMath;
import work.impl.MiscUtils;

public final class DecodersSettingsValue extends DecodersSettings {
    public final int mode;
    public final int tunneledPlayback;

    public DecodersSettingsValue(
            int mode,
            int tunneledPlayback) {
        this.mode = mode;
        this.tunneledPlayback = tunneledPlayback;
    }

    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public final int getTunneledPlayback() {
        return tunneledPlayback;
    }

    @Override
    public final DecodersSettingsValue.DecodersSettingsBuilder toBuilder() {
        return new DecodersSettingsValue.DecodersSettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof DecodersSettings) {
            DecodersSettings that = (DecodersSettings) object;
            // mode is compared with ==, while tunneledPlayback is compared through
            // SolverMath.isEqualTo.
            return (this.mode == that.getMode()) && (SolverMath.isEqualTo(this.tunneledPlayback, that.getTunneledPlayback()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running hash by the constant and then XORs in the next field,
        // so the order of fields affects the result; tunneledPlayback enters through
        // SolverMath.decrement.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.mode;
        h$ *= 1000003;
        h$ ^= SolverMath.decrement(this.tunneledPlayback);
        return h$;
    }

    public static final class DecodersSettingsBuilder extends DecodersSettings.DecodersSettingsBaseBuilder {

        public int mode;
        public int tunneledPlayback;
        /**
         * Bit 0 records that mode was set. tunneledPlayback has no bit; build treats zero as unset
         * instead.
         */
        public byte initBits;

        public DecodersSettingsBuilder(DecodersSettings source) {
            this.mode = source.getMode();
            this.tunneledPlayback = source.getTunneledPlayback();
            // Copying from a source counts mode as set, so a builder from toBuilder can build at
            // once as long as tunneledPlayback is nonzero.
            initBits = 0b1;
        }

        public final DecodersSettingsBuilder mode(int mode) {
            this.mode = mode;
            initBits |= 0b1;
            return this;
        }

        public final DecodersSettingsBuilder tunneledPlayback(int tunneledPlayback) {
            this.tunneledPlayback = tunneledPlayback;
            return this;
        }

        public final DecodersSettingsValue build() {
            // Example: starting from the default (mode 0, tunneledPlayback 3), calling
            // tunneledPlayback(0) makes build throw with tunneledPlayback named in the message;
            // mode 0 itself is accepted because only the bit is checked.
            if ((initBits == 0x1) && (this.tunneledPlayback != 0)) {
                return new DecodersSettingsValue(mode, tunneledPlayback);
            }

            StringBuilder builder = new StringBuilder();
            if ((initBits & 0x1) == 0) {
                builder.append(" mode");
            }
            if (this.tunneledPlayback == 0) {
                builder.append(" tunneledPlayback");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }

}
