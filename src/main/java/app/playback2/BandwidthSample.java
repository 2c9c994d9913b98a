/*
 * Immutable value holding a load-time total, a byte total and a bitrate estimate, read through the
 * Bandwidth getters. equals accepts any Bandwidth and compares through its getters, so another
 * subclass with the same three values counts as equal, and hashCode mixes the same three fields.
 */
package app.playback2;

public final class BandwidthSample extends Bandwidth {

    public final long totalLoadTimeMs;
    public final long totalBytesLoaded;
    public final long bitrateEstimate;

    /**
     * Argument order is load time, bytes, then bitrate; Bandwidth.EMPTY_BANDWIDTH passes zero for
     * each.
     */
    public BandwidthSample(long totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        this.totalLoadTimeMs = totalLoadTimeMs;
        this.totalBytesLoaded = totalBytesLoaded;
        this.bitrateEstimate = bitrateEstimate;
    }

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public long getTotalBytesLoaded() {
        return totalBytesLoaded;
    }

    @Override
    public long getTotalLoadTimeMs() {
        return totalLoadTimeMs;
    }

    @Override
    public boolean equals(Object o) {
        // Assume true if same reference.
        if (o == this) return true;
        if (o instanceof Bandwidth) {
            Bandwidth that = (Bandwidth) o;
            return totalLoadTimeMs == that.getTotalLoadTimeMs()
                    && totalBytesLoaded == that.getTotalBytesLoaded()
                    && bitrateEstimate == that.getBitrateEstimate();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Each long is folded into the int by XORing its high half into its low half, with
        // multiply-by-1000003 steps between fields that may overflow; e.g. with load time 5 the
        // first step gives 1000003 ^ 5 = 1000006.
        int h = 1000003;
        h ^= (totalLoadTimeMs >>> 32) ^ totalLoadTimeMs;
        h *= 1000003;
        h ^= (totalBytesLoaded >>> 32) ^ totalBytesLoaded;
        h *= 1000003;
        h ^= (bitrateEstimate >>> 32) ^ bitrateEstimate;
        return h;
    }

    @Override
    public String toString() {
        return "Bandwidth{"
                + "totalLoadTimeMs=" + totalLoadTimeMs + ", "
                + "totalBytesLoaded=" + totalBytesLoaded + ", "
                + "bitrateEstimate=" + bitrateEstimate
                + "}";
    }
}
