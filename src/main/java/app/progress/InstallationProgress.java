/*
 * Immutable snapshot of installation progress: the channel stats and the name of the last channel
 * processed, with value-style equality, hashing and text.
 */
package app.progress;

import app.playlist.install.ChannelStats;
import app.playlist.install.InstallationStats;

public final class InstallationProgress extends InstallationProgressBase {
    public final ChannelStats stats;
    public final String lastChannelProcessed;

    public InstallationProgress(InstallationStats stats, String lastChannelProcessed) {
        this.stats = stats;
        this.lastChannelProcessed = lastChannelProcessed;
    }

    @Override
    public final ChannelStats getStats() {
        return this.stats;
    }

    @Override
    public final String getLastChannelProcessed() {
        return this.lastChannelProcessed;
    }

    /**
     * Equal to any InstallationProgressBase with equal stats and last channel, where two null last
     * channels match; stats is dereferenced, so it must not be null.
     */
    public boolean equals(Object obj) {
        return obj == this
                ? true
                : obj instanceof InstallationProgressBase clazz
                && this.stats.equals(clazz.getStats())
                && (this.lastChannelProcessed == null
                ? clazz.getLastChannelProcessed() == null
                : this.lastChannelProcessed.equals(clazz.getLastChannelProcessed()));
    }

    /**
     * Mixes the two fields with the multiplier 1000003, using 0 for a null last channel, so equal
     * objects of this class hash alike.
     */
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.stats.hashCode();
        h *= 1000003;
        return this.lastChannelProcessed == null ? h ^ 0 : h ^ this.lastChannelProcessed.hashCode();
    }

    public String toString() {
        return "InstallationProgress{stats=" + this.stats + ", lastChannelProcessed=" + this.lastChannelProcessed + "}";
    }
}
