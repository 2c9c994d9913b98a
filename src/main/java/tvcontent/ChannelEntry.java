package tvcontent;

/**
 * A stored channel as the channel index keys it: by a primary and a secondary key.
 */
public interface ChannelEntry {

    String getPrimaryKey();

    String getSecondaryKey();
}
