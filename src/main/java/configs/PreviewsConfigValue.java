/*
 * Immutable previews setting holding a single flag, purgeObsolete; it is equal to any
 * PreviewsConfig with the same flag.
 */
package configs;

import work.impl.MiscUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.PreviewsConfig;

public final class PreviewsConfigValue extends PreviewsConfig {
    public final boolean purgeObsolete;

    public PreviewsConfigValue(boolean purgeObsolete) {
        this.purgeObsolete = purgeObsolete;
    }

    @Override
    public final boolean purgeObsolete() {
        return purgeObsolete;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PreviewsConfig) {
            PreviewsConfig that = (PreviewsConfig) o;
            return purgeObsolete == that.purgeObsolete();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // true hashes to 1231 ^ 0xf4243 = 1001100 and false to 1237 ^ 0xf4243 = 1001110, so the
        // two values never collide.
        return (purgeObsolete ? 1231 : 1237) ^ 0xf4243;
    }

    @Override
    public final String toString() {
        return MiscUtils.appendBoolean(new StringBuilder("PreviewsConfig{purgeObsolete="), purgeObsolete, "}");
    }
}
