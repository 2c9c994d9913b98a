/*
 * Deletes a batch of expired-recording rows given as URIs and reports the count of affected rows.
 * When that count is non-zero, one result event goes to the queue and the count is added to the
 * trace and to perfCounter. The elapsed time is recorded on perfCounter whether the delete
 * succeeds or throws. A DeleteException reaches the caller unchanged, because accept declares it.
 */
package app.recordings;

import app.progress.ChannelEvent;
import app.progress.ResultWrapper;
import app.tvinput.actions.AutoValue_ActionDbResult;
import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.core.Observer;

import java.util.List;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import io.reactivex.rxjava3.subjects.PublishSubject;

import analytics.Analytics;

/**
 * Purges expired recordings.
 * Performance is tracked.
 */
public final class PurgeExpiredAction implements Consumer {

    public final Observer<ChannelEvent> queue;
    public final PerfTracer.PerfTrace perfCounter;

    public final PerfTracer perfTracer = Analytics.perfTracer();
    public final LimitEntriesLogger logger =
            new LimitEntriesLogger(LoggerFactory.getLogger("ActionRecordingsPurgeExpired"), 20);

    public PurgeExpiredAction(PublishSubject queue, PerfTracer.PerfTrace perfCounter) {
        this.queue = queue;
        this.perfCounter = perfCounter;
    }

    @Override
    public void accept(Object o) throws TvDao.DeleteException {
        // The argument must be a List of URIs to delete.
        List uris = (List) o;

        // Taken before the trace session opens, so the duration includes setup and close of the
        // trace.
        long startTime = perfCounter.now();
        try {
            try (TraceSession ts = TraceSession.start(perfTracer, R.string.fb_perf_playlist_action_recordings_purge_expired_trace)) {

                int removed = ContentResolverUtils.countAffectedRows(TvDao.deleteBatch(uris));
                if (removed != 0) {
                    // Puts -1L where PruneOrphansAction puts a channel id, with the removed count
                    // last; no event is sent when nothing was removed.
                    queue.onNext(new ResultWrapper(new AutoValue_ActionDbResult(-1L, 0, 0, 0, removed)));
                    ts.trace.putMetric(R.string.fb_perf_playlist_action_removed, removed);
                    perfCounter.putMetric(R.string.fb_perf_playlist_install_recordings_purge_expired_removed, removed);
                }

                logger.force().debug("Removed {} expired recordings", removed);
            }
        } catch (Throwable e) {
            try {
                // Duration on the failure path, clamped at 0; a metric failure is added as
                // suppressed so the delete error is the one rethrown.
                perfCounter.putMetric(R.string.fb_perf_playlist_install_recordings_purge_expired_duration, Math.max(0, perfCounter.now() - startTime));
            } catch (Throwable suppressed) {
                e.addSuppressed(suppressed);
            }
            throw e;
        }
        // Success path: recorded after the trace session has closed.
        perfCounter.putMetric(R.string.fb_perf_playlist_install_recordings_purge_expired_duration, Math.max(0, perfCounter.now() - startTime));
    }
}
