/*
 * Abstract pairing of an installed channel, a matched entry and a rank.
 */
package app.channel;

public abstract class ChannelMatch<T> {

    public abstract InstalledChannel getInstalledChannel();

    public abstract T getEntry();

    public abstract int getRank();
}
