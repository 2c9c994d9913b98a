/*
 * Function with two modes chosen by kind, used while resolving a previews channel. Kind 0 receives
 * the row id of a newly inserted channel and builds the wanted channel again with that id. The
 * other kind compares a stored channel with the wanted one. It returns the stored channel
 * unchanged when the compared fields match. Otherwise it writes the wanted channel's values into
 * the stored row, addressed by the stored id, and maps the update result through ChannelRowMapper
 * with that id. Both modes return values that callers place into a Single chain: a channel in kind
 * 0, and a Single in the other kind.
 */
package app.dispatch;

import android.media.tv.TvContract;
import android.text.TextUtils;

import app.rows.ChannelRowMapper;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.PreviewData;
import app.tvcontent.TypedRow;


import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;


public final class ChannelUpdater implements Function {

    public final int kind;
    public final ChannelPreviewsView channel;

    public ChannelUpdater(final ChannelPreviewsView channel, final int kind) {
        this.kind = kind;
        this.channel = channel;
    }

    @Override
    public Object apply(final Object data) {

        switch (kind) {
            case 0: {
                // Unboxing throws NullPointerException on a null id. The builder comes from the
                // wanted channel, so the result carries the inserted row id, for example 42 in
                // place of the -1 that createChannel sets.
                final long id = (Long) data;
                final PreviewData.Builder programBuilder = channel.getProgramBuilder();
                programBuilder.id(id);
                return programBuilder.build();
            }
            default: {
                final ChannelPreviewsView existing = (ChannelPreviewsView) data;
                Single result;
                // the stored channel is kept when it already matches the wanted one
                final boolean upToDate = channel == existing
                        || (channel instanceof ChannelPreviewsView
                                && (channel == existing
                                        || (channel instanceof TypedRow && existing.getRowKind() == channel.getRowKind()))
                                && existing.getCategory() == channel.getCategory()
                                && TextUtils.equals(existing.getType(), channel.getType())
                                && TextUtils.equals(existing.getDisplayName(), channel.getDisplayName())
                                && TextUtils.equals(existing.getDescription(), channel.getDescription())
                                && TextUtils.equals(existing.getAppLinkIntentUri(), channel.getAppLinkIntentUri()));
                // The fields compared are identity, row kind, category, type, display name,
                // description and app link URI. TextUtils.equals treats two nulls as equal.
                // Browsability and id are not compared, so a stored channel that differs only in
                // those is kept as it is.
                if (upToDate) {
                    result = Single.just(existing);
                } else {
                    // The update is addressed by the stored row's id, because the wanted channel
                    // still carries the -1 set by createChannel.
                    final long channelId = existing.getId();
                    final Long id = channelId;
                    PreviewChannels.logger.debug("Updating existing previews channel {} with {}", id, channel);
                    final Single updateTask = TvDao.updateRow(TvContract.buildChannelUri(channelId), channel, ChannelPreviewsView.descriptor);
                    // The update result is mapped with the wanted channel and the stored id, so
                    // the -1 of the wanted channel is not passed on.
                    final ChannelRowMapper mapper = new ChannelRowMapper(channel, channelId, 2);
                    result = updateTask.map(mapper);
                }
                return result;
            }
        }
    }
}
