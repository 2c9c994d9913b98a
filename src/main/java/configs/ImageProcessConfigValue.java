/*
 * Immutable image-processing settings: whether to encode to PNG, an optional target size for
 * downscaling, and whether scaling uses a filter. equals accepts any ImageProcessConfig and
 * compares through its accessors. downscaleTo may be null.
 */
package configs;

import work.impl.MiscUtils;

import android.util.Size;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ImageProcessConfig;

public final class ImageProcessConfigValue extends ImageProcessConfig {
    public final boolean encodeToPng;
    public final Size downscaleTo;
    public final boolean scaleWithFilter;

    public ImageProcessConfigValue(boolean encodeToPng, Size downscaleTo, boolean scaleWithFilter) {
        this.encodeToPng = encodeToPng;
        this.downscaleTo = downscaleTo;
        this.scaleWithFilter = scaleWithFilter;
    }

    @Override
    public final Size downscaleTo() {
        return downscaleTo;
    }

    @Override
    public final boolean encodeToPng() {
        return encodeToPng;
    }

    @Override
    public final boolean scaleWithFilter() {
        return scaleWithFilter;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ImageProcessConfig with matching accessor values is equal, not only another
        // ImageProcessConfigValue.
        if (o instanceof ImageProcessConfig) {
            ImageProcessConfig that = (ImageProcessConfig) o;
            return encodeToPng == that.encodeToPng()
                    && (downscaleTo == null ? that.downscaleTo() == null : downscaleTo.equals(that.downscaleTo()))
                    && scaleWithFilter == that.scaleWithFilter();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Booleans hash as 1231 for true and 1237 for false, as Boolean.hashCode does; a null size
        // hashes as 0.
        int h = ((encodeToPng ? 1231 : 1237) ^ 0xf4243) * 1000003;
        return (h ^ (downscaleTo == null ? 0 : downscaleTo.hashCode())) * 1000003 ^ (scaleWithFilter ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return MiscUtils.appendBoolean(new StringBuilder("ImageProcessConfig{encodeToPng=").append(encodeToPng)
                .append(", downscaleTo=").append(downscaleTo)
                .append(", scaleWithFilter="), scaleWithFilter, "}");
    }
}
