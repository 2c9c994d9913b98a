package app.previews;

import app.progress.ChannelEvent;
import app.progress.ChainedResultState;
import app.tvcontent.Preview;
import app.tvinput.actions.AutoValue_ActionDbResult;
import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

/**
 * Removes the preview programs of channels that the installation no longer has. The argument is
 * the list of those previews. Like the expired recordings purge, the removal is sent to the
 * installation's progress as one result without a channel id, and only when rows went.
 */
public final class ArchiveRecordingsAction implements Consumer {

    public final Observer<ChannelEvent> queue;
    public final PerfTracer.PerfTrace perfCounter;

    public final LimitEntriesLogger logger =
            new LimitEntriesLogger(LoggerFactory.getLogger("ActionPreviewsArchive"), 20);

    public ArchiveRecordingsAction(PublishSubject queue, PerfTracer.PerfTrace perfCounter) {
        this.queue = queue;
        this.perfCounter = perfCounter;
    }

    @Override
    public void accept(Object o) throws TvDao.DeleteException {
        List previews = (List) o;
        List uris = new ArrayList<>(previews.size());
        for (Object preview : previews) {
            uris.add(((Preview) preview).getPreviewProgramUri());
        }
        int removed = uris.isEmpty() ? 0 : ContentResolverUtils.countAffectedRows(TvDao.deleteBatch(uris));
        if (removed != 0) {
            queue.onNext(new ChainedResultState(new AutoValue_ActionDbResult(-1L, 0, 0, 0, removed)));
        }
        logger.force().debug("Removed {} previews of channels no longer installed", removed);
    }
}
