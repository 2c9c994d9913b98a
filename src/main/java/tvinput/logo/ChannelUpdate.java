package tvinput.logo;

/**
 * A new logo hash for one channel row: the channel's row id and the value stored in its logo hash
 * column.
 */
public final class ChannelUpdate {

    public final long channelId;
    public final Integer value;

    public ChannelUpdate(long channelId, Integer value) {
        this.channelId = channelId;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ChannelUpdate{channelId=" + channelId + ", value=" + value + "}";
    }
}
