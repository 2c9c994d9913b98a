/*
 * Immutable PlayerSettings holding nine fields, with value equality, hashing and a builder. equals
 * and hashCode cover all nine fields in declaration order, with udproxyUri as the only one allowed
 * to be null. The builder tracks four fields through initBits and treats null as unset for the two
 * nested settings and zero as unset for the two auto-restart modes. udproxyUri stays optional, and
 * build returns a value only when all eight other checks pass.
 */
package player.settings;

import android.net.Uri;
import solver.SolverMath;
import work.impl.MiscUtils;

public final class PlayerSettingsValue extends PlayerSettings {
    public final int minBufferMs;
    public final int minRebufferMs;
    public final boolean isUdpxyEnabled;
    /**
     * May be null: build never checks it, and PlayerSettings.builder() leaves it unset.
     */
    public final Uri udproxyUri;
    public final ExperimentalSettings experimental;
    public final ExpertSettings expert;
    public final int scaleMode;
    public final int autoRestartOnError;
    public final int autoRestartOnStreamEnd;

    public PlayerSettingsValue(
            int minBufferMs,
            int minRebufferMs,
            boolean isUdpxyEnabled,
            Uri udproxyUri,
            ExperimentalSettings experimental,
            ExpertSettings expert,
            int scaleMode,
            int autoRestartOnError,
            int autoRestartOnStreamEnd) {
        this.minBufferMs = minBufferMs;
        this.minRebufferMs = minRebufferMs;
        this.isUdpxyEnabled = isUdpxyEnabled;
        this.udproxyUri = udproxyUri;
        this.experimental = experimental;
        this.expert = expert;
        this.scaleMode = scaleMode;
        this.autoRestartOnError = autoRestartOnError;
        this.autoRestartOnStreamEnd = autoRestartOnStreamEnd;
    }

    @Override
    public final int getMinBufferMs() {
        return minBufferMs;
    }

    @Override
    public final int getMinRebufferMs() {
        return minRebufferMs;
    }

    @Override
    public final boolean isUdpxyEnabled() {
        return isUdpxyEnabled;
    }

    @Override
    public final Uri getUdproxyUri() {
        return udproxyUri;
    }

    @Override
    public final ExperimentalSettings getExperimental() {
        return experimental;
    }

    @Override
    public final ExpertSettings getExpert() {
        return expert;
    }

    @Override
    public final int getScaleMode() {
        return scaleMode;
    }

    @Override
    public final int getAutoRestartOnError() {
        return autoRestartOnError;
    }

    @Override
    public final int getAutoRestartOnStreamEnd() {
        return autoRestartOnStreamEnd;
    }

    @Override
    public final PlayerSettingsValue.PlayerSettingsBuilder toBuilder() {
        return new PlayerSettingsValue.PlayerSettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof PlayerSettings) {
            PlayerSettings that = (PlayerSettings) object;
            // Ints and the boolean compare with ==, the auto-restart modes through
            // SolverMath.isEqualTo, and the nested settings through their own equals on this
            // side's non-null fields.
            return (this.minBufferMs == that.getMinBufferMs())
                    && (this.minRebufferMs == that.getMinRebufferMs())
                    && (this.isUdpxyEnabled == that.isUdpxyEnabled())
                    && ((this.udproxyUri == null) ? (that.getUdproxyUri() == null) : this.udproxyUri.equals(that.getUdproxyUri()))
                    && (this.experimental.equals(that.getExperimental()))
                    && (this.expert.equals(that.getExpert()))
                    && (this.scaleMode == that.getScaleMode())
                    && (SolverMath.isEqualTo(this.autoRestartOnError, that.getAutoRestartOnError()))
                    && (SolverMath.isEqualTo(this.autoRestartOnStreamEnd, that.getAutoRestartOnStreamEnd()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the fields in the same order equals compares them: the boolean contributes the
        // Boolean.hashCode values, a null URI contributes 0, and the auto-restart modes pass
        // through SolverMath.decrement.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.minBufferMs;
        h$ *= 1000003;
        h$ ^= this.minRebufferMs;
        h$ *= 1000003;
        h$ ^= this.isUdpxyEnabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (this.udproxyUri == null) ? 0 : this.udproxyUri.hashCode();
        h$ *= 1000003;
        h$ ^= this.experimental.hashCode();
        h$ *= 1000003;
        h$ ^= this.expert.hashCode();
        h$ *= 1000003;
        h$ ^= this.scaleMode;
        h$ *= 1000003;
        h$ ^= SolverMath.decrement(this.autoRestartOnError);
        h$ *= 1000003;
        h$ ^= SolverMath.decrement(this.autoRestartOnStreamEnd);
        return h$;
    }

    /**
     * Because the fields are public, PlayerSettings.builder() assigns them directly and then sets
     * initBits itself; any code that does the same must also set the matching bits, or build
     * reports those fields as missing.
     */
    public static final class PlayerSettingsBuilder extends PlayerSettings.PlayerSettingsBaseBuilder {

        public int minBufferMs;
        public int minRebufferMs;
        public boolean isUdpxyEnabled;
        public Uri udproxyUri;
        public ExperimentalSettings experimental;
        public ExpertSettings expert;
        public int scaleMode;
        public int autoRestartOnError;
        public int autoRestartOnStreamEnd;
        /**
         * Bits 0 to 3 mark minBufferMs, minRebufferMs, isUdpxyEnabled and scaleMode; build
         * requires all four, that is, 0xF.
         */
        public byte initBits;

        /**
         * Starts with every field at its Java default and initBits at 0, so build fails unless
         * every required field is assigned.
         */
        public PlayerSettingsBuilder() {
        }

        public PlayerSettingsBuilder(PlayerSettings source) {
            this.minBufferMs = source.getMinBufferMs();
            this.minRebufferMs = source.getMinRebufferMs();
            this.isUdpxyEnabled = source.isUdpxyEnabled();
            this.udproxyUri = source.getUdproxyUri();
            this.experimental = source.getExperimental();
            this.expert = source.getExpert();
            this.scaleMode = source.getScaleMode();
            this.autoRestartOnError = source.getAutoRestartOnError();
            this.autoRestartOnStreamEnd = source.getAutoRestartOnStreamEnd();
            // Copying a source marks all four tracked fields as set.
            initBits = 0b1111;
        }

        public final PlayerSettingsBuilder setMinBufferMs(int minBufferMs) {
            this.minBufferMs = minBufferMs;
            // bit 0 marks minBufferMs set
            initBits |= 1;
            return this;
        }

        public final PlayerSettingsBuilder setMinRebufferMs(int minRebufferMs) {
            this.minRebufferMs = minRebufferMs;
            // bit 1 marks minRebufferMs set
            initBits |= 2;
            return this;
        }

        /**
         * Sets no bit; passing null here is what build reports as missing experimental.
         */
        public final PlayerSettingsBuilder setExperimental(ExperimentalSettings experimental) {
            this.experimental = experimental;
            return this;
        }

        public final PlayerSettingsBuilder setScaleMode(int scaleMode) {
            this.scaleMode = scaleMode;
            // bit 3 marks scaleMode set
            initBits |= 8;
            return this;
        }

        /**
         * This setter and setAutoRestartOnStreamEnd set no bit; passing 0 is what build treats as
         * unset.
         */
        public final PlayerSettingsBuilder setAutoRestartOnError(int autoRestartOnError) {
            this.autoRestartOnError = autoRestartOnError;
            return this;
        }

        public final PlayerSettingsBuilder setAutoRestartOnStreamEnd(int autoRestartOnStreamEnd) {
            this.autoRestartOnStreamEnd = autoRestartOnStreamEnd;
            return this;
        }

        public final PlayerSettingsBuilder isUdpxyEnabled(boolean isUdpxyEnabled) {
            this.isUdpxyEnabled = isUdpxyEnabled;
            // bit 2 marks isUdpxyEnabled set
            initBits |= 4;
            return this;
        }

        /**
         * Accepts null, which build allows.
         */
        public final PlayerSettingsBuilder udproxyUri(Uri udproxyUri) {
            this.udproxyUri = udproxyUri;
            return this;
        }

        /**
         * Sets no bit; a null expert is caught by build's null check.
         */
        public final PlayerSettingsBuilder expert(ExpertSettings expert) {
            this.expert = expert;
            return this;
        }

        /** Same as expert(ExpertSettings). */
        public final PlayerSettingsBuilder setExpert(ExpertSettings expert) {
            return expert(expert);
        }

        /**
         * Example: a builder from PlayerSettings.builder() followed by setAutoRestartOnError(0)
         * fails only on that field, and the message names autoRestartOnError alone.
         */
        public final PlayerSettingsValue build() {
            if ((this.initBits == 0xF)
                    && (this.experimental != null)
                    && (this.expert != null)
                    && (this.autoRestartOnError != 0)
                    && (this.autoRestartOnStreamEnd != 0)) {
                return new PlayerSettingsValue(
                        minBufferMs,
                        minRebufferMs,
                        isUdpxyEnabled,
                        udproxyUri,
                        experimental,
                        expert,
                        scaleMode,
                        autoRestartOnError,
                        autoRestartOnStreamEnd);
            }

            // Reached when any check fails. Each missing field is appended with a leading space,
            // in declaration order, before the exception is thrown; udproxyUri is never listed.
            StringBuilder builder = new StringBuilder();
            if ((this.initBits & 0x1) == 0) {
                builder.append(" minBufferMs");
            }
            if ((this.initBits & 0x2) == 0) {
                builder.append(" minRebufferMs");
            }
            if ((this.initBits & 0x4) == 0) {
                builder.append(" isUdpxyEnabled");
            }
            if (this.experimental == null) {
                builder.append(" experimental");
            }
            if (this.expert == null) {
                builder.append(" expert");
            }
            if ((this.initBits & 0x8) == 0) {
                builder.append(" scaleMode");
            }
            if (this.autoRestartOnError == 0) {
                builder.append(" autoRestartOnError");
            }
            if (this.autoRestartOnStreamEnd == 0) {
                builder.append(" autoRestartOnStreamEnd");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }
}
