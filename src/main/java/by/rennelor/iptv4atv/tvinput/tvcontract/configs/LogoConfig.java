package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import configs.ImageProcessConfigValue;
import com.squareup.moshi.JsonClass;

/**
 * Logo configurable options.
 */
@JsonClass(generateAdapter = true)
public abstract class LogoConfig {

    /**
     * Holds the same values as a config parsed from an empty JSON object, because fromJson also
     * starts from builderWithDefaults().
     */
    public static final LogoConfigImpl DEFAULT =
            LogoConfig.builderWithDefaults()
                    .build();

    /**
     * Bits 1, 2 and 4 mark skipInstalled, hashOptimizations and sizeLimit as set. imageProcess and
     * http get no bit here and are set as non-null objects instead.
     */
    public static LogoConfigImpl.Builder builderWithDefaults() {
        LogoConfigImpl.Builder builder = new LogoConfigImpl.Builder();
        // by default logos of installed packages are not skipped.
        builder.skipInstalled = false;
        builder.initBits |= 1;
        // by default hash optimizations are enabled.
        builder.hashOptimizations = true;
        builder.initBits |= 2;
        // by default image process config.
        ImageProcessConfigValue imageProcess = ImageProcessConfig.DEFAULT;
        if (imageProcess == null) {
            throw new NullPointerException("Null imageProcess");
        }
        builder.imageProcess = imageProcess;
        // by default limit for logo files is 2mb.
        builder.sizeLimit = 2 * 1024 * 1024L;
        builder.initBits |= 4;
        // by default http config for logos.
        HttpConfigImpl http = HttpConfig.DEFAULT;
        if (http == null) {
            throw new NullPointerException("Null http");
        }
        builder.http = http;
        return builder;
    }

    /**
     * Should logos of installed packages be skipped.
     */
    public abstract boolean getSkipInstalled();

    /**
     * Whether hash optimizations are used.
     */
    public abstract boolean getHashOptimizations();

    /**
     * Pictures size limit in bytes.
     */
    public abstract long getSizeLimit();

    public abstract ImageProcessConfig getImageProcess();

    /**
     * Logo download options.
     */
    public abstract HttpConfig getHttp();

    public abstract LogoConfigImpl.Builder toBuilder();
}
