/*
 * Immutable NetworkSettings with value equality, hashing, toString and a builder created from an
 * existing instance. equals compares the connection mode through SolverMath.isEqualTo, the
 * timestamp exactly, and the user agent through its own equals. build returns a value only when
 * singleConnectionMode is nonzero, the timestamp is marked set and a user agent is present;
 * otherwise the exception lists each missing field.
 */
package player.settings;

import enums.FlatBufferEnums;
import solver.SolverMath;
import work.impl.MiscUtils;

public final class NetworkSettingsValue extends NetworkSettings {
    public final int singleConnectionMode;
    public final long forceInsecureConnectionTillTimestamp;
    public final UserAgentSettings userAgent;

    public NetworkSettingsValue(
            int singleConnectionMode,
            long forceInsecureConnectionTillTimestamp,
            UserAgentSettings userAgent) {
        this.singleConnectionMode = singleConnectionMode;
        this.forceInsecureConnectionTillTimestamp = forceInsecureConnectionTillTimestamp;
        this.userAgent = userAgent;
    }

    @Override
    public final int getSingleConnectionMode() {
        return singleConnectionMode;
    }

    @Override
    public final long getForceInsecureConnectionTillTimestamp() {
        return forceInsecureConnectionTillTimestamp;
    }

    @Override
    public final UserAgentSettings getUserAgent() {
        return userAgent;
    }

    @Override
    public final NetworkSettingsValue.NetworkSettingsBuilder toBuilder() {
        return new NetworkSettingsValue.NetworkSettingsBuilder(this);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof NetworkSettings) {
            NetworkSettings that = (NetworkSettings) object;
            // userAgent.equals runs on this side's field, which build never leaves null.
            return (SolverMath.isEqualTo(this.singleConnectionMode, that.getSingleConnectionMode()))
                    && (this.forceInsecureConnectionTillTimestamp == that.getForceInsecureConnectionTillTimestamp())
                    && (this.userAgent.equals(that.getUserAgent()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= SolverMath.decrement(this.singleConnectionMode);
        h$ *= 1000003;
        // Folds the 64-bit timestamp into an int by XORing its high and low halves, as
        // Long.hashCode does. For example, 0x100000001 gives 1 XOR 0x100000001, which truncates to
        // 0 for this step.
        h$ ^= (int) ((this.forceInsecureConnectionTillTimestamp >>> 32) ^ this.forceInsecureConnectionTillTimestamp);
        h$ *= 1000003;
        h$ ^= this.userAgent.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "PlayerNetworkSettings{"
                + "singleConnectionMode=" + FlatBufferEnums.toName(singleConnectionMode) + ", "
                + "forceInsecureConnectionTillTimestamp=" + forceInsecureConnectionTillTimestamp + ", "
                + "userAgent=" + userAgent
                + "}";
    }

    public static final class NetworkSettingsBuilder {

        public int singleConnectionMode;
        public long forceInsecureConnectionTillTimestamp;
        public UserAgentSettings userAgent;
        /**
         * Bit 0 marks the timestamp as set. singleConnectionMode uses zero as unset and userAgent
         * uses null.
         */
        public byte initBits;

        public NetworkSettingsBuilder(NetworkSettings source) {
            this.singleConnectionMode = source.getSingleConnectionMode();
            this.forceInsecureConnectionTillTimestamp = source.getForceInsecureConnectionTillTimestamp();
            this.userAgent = source.getUserAgent();
            // The copied timestamp counts as set, so a builder from toBuilder has the bit already.
            initBits = 0b1;
        }

        /**
         * Sets no bit, so passing 0 here leaves the field reported as missing in build.
         */
        public final NetworkSettingsBuilder setSingleConnectionMode(int singleConnectionMode) {
            this.singleConnectionMode = singleConnectionMode;
            return this;
        }

        public final NetworkSettingsBuilder setForceInsecureConnectionTillTimestamp(long forceInsecureConnectionTillTimestamp) {
            this.forceInsecureConnectionTillTimestamp = forceInsecureConnectionTillTimestamp;
            initBits |= 0b1;
            return this;
        }

        public final NetworkSettingsBuilder setUserAgent(UserAgentSettings userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public final NetworkSettingsValue build() {
            // Example: from the defaults, setUserAgent(null) plus setSingleConnectionMode(0) makes
            // build throw, naming singleConnectionMode and then userAgent.
            if ((initBits == 0x1) && (this.singleConnectionMode != 0) && (this.userAgent != null)) {
                return new NetworkSettingsValue(singleConnectionMode, forceInsecureConnectionTillTimestamp, userAgent);
            }

            StringBuilder builder = new StringBuilder();
            if (this.singleConnectionMode == 0) {
                builder.append(" singleConnectionMode");
            }
            if ((initBits & 0x1) == 0) {
                builder.append(" forceInsecureConnectionTillTimestamp");
            }
            if (this.userAgent == null) {
                builder.append(" userAgent");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
    }
}
