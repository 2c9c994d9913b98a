package support.util;

import java.util.Locale;

/**
 * Formatting for the debug overlays.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static String scaleModeName(int scaleMode) {
        return util.ArrayUtils.scaleModeNames[scaleMode];
    }

    /**
     * Bits per second as "1.5 Mbps", "320 Kbps" or "800 bps".
     */
    public static String formatBitrate(long bitrate) {
        if (bitrate >= 1_000_000L) {
            return String.format(Locale.US, "%.1f Mbps", bitrate / 1_000_000.0);
        }
        if (bitrate >= 1_000L) {
            return String.format(Locale.US, "%d Kbps", bitrate / 1_000L);
        }
        return bitrate + " bps";
    }
}
