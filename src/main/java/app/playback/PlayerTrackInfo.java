/*
 * Immutable pairing of an ExoPlayer Format with a support level integer, implementing TrackInfo.
 * Equality accepts any TrackInfo and compares both the format and the support level, so the same
 * format with different support levels is unequal.
 */
package app.playback;

import com.google.android.exoplayer2.Format;
import util.FlatBufferEnums;

public final class PlayerTrackInfo extends TrackInfo {
    public final Format format;
    public final int formatSupport;

    public PlayerTrackInfo(Format format, int formatSupport) {
        if (format == null) {
            throw new NullPointerException("Null format");
        }
        this.format = format;
        // formatSupport is not range-checked; any int is stored and reported as is by
        // getSupportLevel.
        this.formatSupport = formatSupport;
    }

    @Override
    public Format getFormat() {
        return format;
    }

    @Override
    public int getSupportLevel() {
        return formatSupport;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TrackInfo) {
            TrackInfo that = (TrackInfo) o;
            return format.equals(that.getFormat()) && formatSupport == that.getSupportLevel();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The Format hash and the support level are combined with the 1000003 multiplier,
        // consistent with equals.
        return (format.hashCode() ^ 1000003) * 1000003 ^ formatSupport;
    }

    @Override
    public String toString() {
        return FlatBufferEnums.appendAndClose(
                new StringBuilder("PlayerTrackInfo{format=").append(format).append(", formatSupport="), formatSupport,
                "}");
    }
}
