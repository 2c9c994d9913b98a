/*
 * Resolves the stored previews channel for one category, in two steps chosen by kind.
 * PreviewChannels.observeChannels maps the queried channel list through kind 1, which keeps only
 * the channels of the category, and then flat-maps that result through kind 0. Kind 0 turns the
 * filtered collection into a Single channel. When the collection is empty, a template channel is
 * inserted, its row id is applied through ChannelUpdater, and the result is passed through
 * BrowsableToggle. Otherwise the stored channel or channels are handed with a fresh template to
 * PreviewMapper.
 */
package app.dispatch;

import android.media.tv.TvContract;

import app.channel.ChannelPredicate;
import app.playlist.install.ProcessingFunction;
import app.tasks.DeferredTask;
import app.tvcontent.ChannelPreviewsView;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;




public final class ChannelPreviewLoader implements Function {

    public final int kind;
    public final ChannelPreviewsView.PreviewCategory type;

    public ChannelPreviewLoader(final ChannelPreviewsView.PreviewCategory type, final int kind) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public Object apply(final Object data) {

        // Any kind other than 0 takes the filtering branch.
        switch (kind) {
            case 0: {
                final Collection cached = (Collection) data;
                final ChannelPreviewsView channel = PreviewChannels.createChannel(type);
                Single result;
                if (cached.isEmpty()) {
                    // no previews channel yet: insert one and take its row id
                    final Single insertTask = TvDao.insertRow(TvContract.Channels.CONTENT_URI, channel, ChannelPreviewsView.descriptor);
                    final Single idTask = insertTask.map(new ProcessingFunction(23));
                    final Single createNew = idTask.map(new ChannelUpdater(channel, 0));

                    // Only the recent category passes true to BrowsableToggle; every other
                    // category passes false.
                    final boolean disableBrowsability = type == PreviewChannels.recentType;
                    result = createNew.compose(new BrowsableToggle(disableBrowsability));
                } else {
                    // The empty case was handled above, so this copy has at least one element and
                    // the check passes; copyOf throws NullPointerException on a null element.
                    final List previews = ImmutableList.copyOf(cached);
                    Preconditions.checkArgument(!previews.isEmpty());
                    Single preview;
                    // A single stored channel is used at once; with several,
                    // DeferredTask(previews, 8) runs when subscribed, on the io scheduler.
                    if (previews.size() == 1) {
                        preview = Single.just((ChannelPreviewsView) previews.get(0));
                    } else {
                        preview = Single.fromCallable(new DeferredTask(previews, 8))
                                .subscribeOn(Schedulers.io());
                    }
                    // A second template of the same category is built here, and PreviewMapper
                    // receives it together with the stored preview.
                    final ChannelPreviewsView wanted = PreviewChannels.createChannel(type);
                    result = preview.compose(new PreviewMapper(wanted, 1));
                }
                return result;
            }
            default:
                // Collections2.filter returns a live filtered view backed by the list, not a copy,
                // and the cast requires an ImmutableList input.
                return Collections2.filter((ImmutableList) data, new ChannelPredicate(type, 3));
        }
    }
}
