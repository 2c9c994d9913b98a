package app.tasks;

import android.media.tv.TvContract;

import app.dispatch.PreviewChannels;
import app.dispatch.StickyPreviews;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A blocking provider write run when subscribed; kind picks the write. Must run off the main
 * thread.
 * <ul>
 * <li>7: deletes the preview program held in target and returns how many rows were removed.</li>
 * <li>8: target holds several stored previews channels of one category. The first is kept, the
 * others are deleted, and the kept one is returned.</li>
 * </ul>
 */
public final class DeferredTask implements Callable<Object> {

    public final Object target;
    public final int kind;

    public DeferredTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 7: {
                Preview preview = (Preview) target;
                return TvDao.delete(preview.getPreviewProgramUri(), StickyPreviews.logger);
            }
            default: {
                List channels = (List) target;
                ChannelPreviewsView kept = (ChannelPreviewsView) channels.get(0);
                for (int i = 1, size = channels.size(); i != size; i++) {
                    ChannelPreviewsView extra = (ChannelPreviewsView) channels.get(i);
                    PreviewChannels.logger.debug("Removing extra previews channel: {}", extra);
                    TvDao.delete(TvContract.buildChannelUri(extra.getId()), PreviewChannels.logger);
                }
                return kept;
            }
        }
    }
}
