package app.rows;

import app.tvcontent.ChannelPreviewsView;

import io.reactivex.rxjava3.functions.Function;

/**
 * Maps the result of a channel row write to the written channel carrying its row id. The write
 * result itself is not read.
 */
public final class ChannelRowMapper implements Function {

    public final ChannelPreviewsView channel;
    public final long channelId;
    public final int kind;

    public ChannelRowMapper(ChannelPreviewsView channel, long channelId, int kind) {
        this.channel = channel;
        this.channelId = channelId;
        this.kind = kind;
    }

    @Override
    public Object apply(Object result) {
        return channel.getProgramBuilder().id(channelId).build();
    }
}
