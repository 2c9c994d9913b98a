/*
 * Immutable recordings settings with two flags, pruneWithChannels and purgeExpired, comparable
 * through the accessors with any RecordingsConfig.
 */
package configs;

import work.impl.MiscUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.RecordingsConfig;

public final class RecordingsConfigValue extends RecordingsConfig {
    public final boolean pruneWithChannels;
    public final boolean purgeExpired;

    public RecordingsConfigValue(boolean pruneWithChannels, boolean purgeExpired) {
        this.pruneWithChannels = pruneWithChannels;
        this.purgeExpired = purgeExpired;
    }

    @Override
    public final boolean pruneWithChannels() {
        return pruneWithChannels;
    }

    @Override
    public final boolean purgeExpired() {
        return purgeExpired;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RecordingsConfig) {
            RecordingsConfig that = (RecordingsConfig) o;
            return pruneWithChannels == that.pruneWithChannels() && purgeExpired == that.purgeExpired();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The first flag is mixed with 0xf4243 and multiplied by 1000003 before the second is
        // XORed in, so (true, false) and (false, true) give different hashes: their products
        // differ by 10 times 1000003, which the low-bit XOR cannot cancel.
        return ((pruneWithChannels ? 1231 : 1237) ^ 0xf4243) * 1000003 ^ (purgeExpired ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return MiscUtils.appendBoolean(new StringBuilder("RecordingsConfig{pruneWithChannels=")
                .append(pruneWithChannels)
                .append(", purgeExpired="), purgeExpired, "}");
    }
}
