/*
 * Deletes a batch of auto-recording rows given as a list of URIs, inside a perf trace session. It
 * counts the affected rows, records that count as a trace metric only when it is non-zero, and
 * always logs it. A DeleteException from the batch delete reaches the caller unchanged.
 */
package app.recordings;

import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import analytics.Analytics;

/**
 * Purges auto recordings.
 * Removed rows are tracked here.
 */
public final class PurgeAutoAction implements Consumer {

    public final PerfTracer perfTracer = Analytics.perfTracer();
    public final LimitEntriesLogger logger =
            new LimitEntriesLogger(LoggerFactory.getLogger("ActionRecordingsPurgeAuto"), 20);

    @Override
    public void accept(Object o) throws TvDao.DeleteException {
        // The argument must be a List of content URIs, or the cast throws ClassCastException.
        List uris = (List) o;
        try (TraceSession ts = TraceSession.start(perfTracer, R.string.fb_perf_action_recordings_purge_auto_trace)) {

            int removed = ContentResolverUtils.countAffectedRows(TvDao.deleteBatch(uris));
            // Zero removals leave the trace without a removed metric.
            if (removed != 0) {
                ts.trace.putMetric(R.string.fb_perf_action_recordings_purge_auto_removed, removed);
            }

            // Logged even when nothing was removed.
            logger.force().debug("Removed {} auto recordings", removed);
        }
    }
}
