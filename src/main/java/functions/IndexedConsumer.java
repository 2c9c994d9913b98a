/*
 * Maps each recording in a list to its TV provider Uri and deletes all of them in one batch. It
 * then adds the affected-row count to the shared PurgeCounter, so repeated calls sum over batches.
 */
package functions;

import app.tvcontent.RecordingBase;
import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;

import content.RecordingUris;

import counters.PurgeCounter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 15 deletes the given recordings from the TV provider and adds the number of rows removed to
 * the counter.
 */
public final class IndexedConsumer implements Consumer {

    public final PurgeCounter counter;
    public final int kind;

    public IndexedConsumer(PurgeCounter counter, int kind) {
        this.counter = counter;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) throws TvDao.DeleteException {
        List recordings = (List) o;
        // Sized to the list, with one Uri per recording in list order.
        List uris = new ArrayList<>(recordings.size());
        for (Object recording : recordings) {
            uris.add(RecordingUris.toUri(((RecordingBase) recording).getId()));
        }
        // An empty list skips the provider call and leaves the counter unchanged.
        if (!uris.isEmpty()) {
            counter.removed += ContentResolverUtils.countAffectedRows(TvDao.deleteBatch(uris));
        }
    }
}
