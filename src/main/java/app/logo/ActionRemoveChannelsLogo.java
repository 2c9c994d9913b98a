/*
 * Takes a list of channel ids, feeds them to a ChannelLogoClearIterator and applies the resulting
 * operations through the content resolver, off the main thread. The affected row count is the
 * number of removed logos. When it is nonzero, it is pushed to the event sink as a CountState and
 * recorded as a metric on both the trace session and the shared clock. The elapsed time is
 * recorded on the clock on every call, including when the batch fails.
 */
package app.logo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import app.progress.ChannelEvent;
import app.progress.CountState;
import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.TvContractLogoUtils$LogoHashUpdateException;
import by.rennelor.soltedor.R;

import checks.Assertions;

import analytics.Analytics;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import it.unimi.dsi.fastutil.longs.LongList;


import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;


import tvinput.logo.ChannelLogoClearIterator;

/**
 * Action to remove logos.
 */
public final class ActionRemoveChannelsLogo implements Consumer {

    /**
     * Limit handed to ContentResolverUtils.applyAll together with the clear iterator.
     */
    private static final int MAX_VALUES = 2000;

    public final PerfTracer tracer = Analytics.perfTracer();

    /**
     * Logger wrapped with a limit of 20 entries.
     */
    public final LimitEntriesLogger log = new LimitEntriesLogger(
            LoggerFactory.getLogger(ActionRemoveChannelsLogo.class.getSimpleName()), 20);

    public final ContentResolver resolver;
    public final Observer<ChannelEvent> eventSink;
    public final PerfTracer.PerfTrace clock;

    public ActionRemoveChannelsLogo(
            final Context context,
            final PublishSubject channelSink,
            final PerfTracer.PerfTrace clock
    ) {
        this.resolver = context.getContentResolver();
        this.eventSink = channelSink;
        this.clock = clock;
    }

    @Override
    public final void accept(final Object o) throws TvContractLogoUtils$LogoHashUpdateException {
        // Any argument that is not a LongList of channel ids throws ClassCastException here.
        final LongList plan = (LongList) o;
        // The guard runs before any resolver work, so a main-thread call fails before anything is
        // changed.
        Assertions.assertNotMainThread();

        // Start time is taken before the trace session opens, so the finally block measures the
        // whole call, including a failed batch.
        final long startCpu = clock.now();
        try (TraceSession session = TraceSession.start(tracer, R.string.fb_perf_playlist_action_logos_remove_trace)) {

            final int numRemoved;
            try {
                numRemoved = ContentResolverUtils.countAffectedRows(
                        ContentResolverUtils.applyAll(
                                resolver,
                                new ChannelLogoClearIterator(plan),
                                MAX_VALUES
                        )
                );
            } catch (RemoteException | OperationApplicationException e) {
                // Resolver failures are wrapped in one checked exception type. The count metrics
                // are then skipped, but the duration in finally is still recorded.
                throw new TvContractLogoUtils$LogoHashUpdateException(e);
            }

            if (numRemoved != 0) {
                // report the number of removed logos
                eventSink.onNext(new CountState(numRemoved));

                session.trace.putMetric(
                        R.string.fb_perf_playlist_action_logo_removed, numRemoved);
                clock.putMetric(
                        R.string.fb_perf_playlist_install_logo_removed, numRemoved);
            }

            log.force().debug("Uninstalled {} channels logo", numRemoved);
        } finally {
            // Math.max keeps the duration at zero or above if the clock reads earlier than the
            // start; for example, start 500 and now 480 records 0.
            clock.putMetric(R.string.fb_perf_playlist_install_logo_uninstall_duration,
                    Math.max(0L, clock.now() - startCpu));
        }
    }
}
