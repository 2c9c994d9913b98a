package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import configs.RecordingsConfigValue;
import work.impl.MiscUtils;

import com.squareup.moshi.JsonClass;

/**
 * {@link android.media.tv.TvContract.RecordedPrograms} table configurable options.
 */
@JsonClass(generateAdapter = true)
public abstract class RecordingsConfig {

    /**
     * DEFAULT has pruneWithChannels and purgeExpired both true.
     */
    public static final RecordingsConfigValue DEFAULT;

    static {
        // both pruneWithChannels and purgeExpired are set
        byte initBits = (byte) ((byte) (0 | 1) | 2);
        // initBits is the constant 3, so this branch never runs. Bit 1 stands for
        // pruneWithChannels and bit 2 for purgeExpired.
        if (initBits != 3) {
            StringBuilder builder = new StringBuilder();
            if ((initBits & 1) == 0) {
                builder.append(" pruneWithChannels");
            }
            if ((initBits & 2) == 0) {
                builder.append(" purgeExpired");
            }
            throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
        }
        DEFAULT = new RecordingsConfigValue(true, true);
    }

    /**
     * Whether recordings are pruned together with channels.
     */
    public abstract boolean pruneWithChannels();

    /**
     * Whether expired recordings are purged.
     */
    public abstract boolean purgeExpired();
}
