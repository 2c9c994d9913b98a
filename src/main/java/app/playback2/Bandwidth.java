/*
 * Abstract read-only view of a bandwidth measurement; EMPTY_BANDWIDTH is a BandwidthSample with
 * all three values zero.
 */
package app.playback2;

public abstract class Bandwidth {

    public static final BandwidthSample EMPTY_BANDWIDTH = new BandwidthSample(0, 0, 0);

    public abstract long getBitrateEstimate();
    public abstract long getTotalBytesLoaded();
    public abstract long getTotalLoadTimeMs();
}
