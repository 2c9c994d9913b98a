package app.dispatch;

import android.media.tv.TvContract;

import app.channel.ChannelPredicate;
import app.playlist.install.ProcessingFunction;
import app.tasks.DeferredTask;
import app.tvcontent.ChannelPreviewsView;

import bi.c_2;
import bi.s_2;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import java.util.Collection;
import java.util.List;

import mh.c0_2;

import qh.j_2;

import sb.i_2;
import sb.z_2;

/**
 * Kind 1 narrows the queried channels to this category. Kind 0 then uses a matching stored channel
 * or creates one.
 */
public final class ChannelPreviewLoader implements j_2 {

    public final int kind;
    public final ChannelPreviewsView.PreviewCategory type;

    public ChannelPreviewLoader(final ChannelPreviewsView.PreviewCategory type, final int kind) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public Object apply(final Object data) {

        switch (kind) {
            case 0: {
                final Collection cached = (Collection) data;
                final ChannelPreviewsView channel = PreviewChannels.createChannel(type);
                c0_2 result;
                if (cached.isEmpty()) {
                    // no previews channel yet: insert one and take its row id
                    final s_2 insertTask = TvDao.insertRow(TvContract.Channels.CONTENT_URI, channel, ChannelPreviewsView.descriptor);
                    final s_2 idTask = new s_2<>(insertTask, new ProcessingFunction(23));
                    final c0_2 createNew = new s_2<>(idTask, new ChannelUpdater(channel, 0));

                    // Only the recent category passes true here; favorites passes false.
                    final boolean disableBrowsability = type == PreviewChannels.recentType;
                    result = createNew.g(new BrowsableToggle(disableBrowsability));
                } else {
                    final List previews = z_2.B(cached);
                    // This holds because the empty case took the other branch.
                    gb.a_2.r(!previews.isEmpty());
                    c0_2 preview;
                    // A single match is used directly, and several go through a deferred task.
                    // Either way the result is compared with a freshly built wanted channel, which
                    // keeps the stored row when it already matches.
                    if (previews.size() == 1) {
                        preview = c0_2.j((ChannelPreviewsView) previews.get(0));
                    } else {
                        preview = new c_2(new DeferredTask(previews, 8), 2)
                                .n(mi.a_2.c);
                    }
                    final ChannelPreviewsView wanted = PreviewChannels.createChannel(type);
                    result = preview.g(new PreviewMapper(wanted, 1));
                }
                return result;
            }
            default:
                return i_2.a((z_2) data, new ChannelPredicate(type, 3));
        }
    }
}
