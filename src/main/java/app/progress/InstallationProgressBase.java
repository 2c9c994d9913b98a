/*
 * Abstract progress view pairing channel stats with the last processed channel's name.
 */
package app.progress;

import app.playlist.install.ChannelStats;

public abstract class InstallationProgressBase {
    public InstallationProgressBase() {
    }

    public abstract ChannelStats getStats();

    public abstract String getLastChannelProcessed();
}
