/*
 * Holds what an add-recordings action needs: the dispatch adapter used as its queue, perf and
 * analytics handles, a logger capped at 20 entries, and a programs DAO built on that logger.
 */
package app.recordings;

import analytics.AnalyticsHub;

import app.tvcontent.RecordingBase;
import app.tvinput.DispatchAdapter;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

import analytics.Analytics;

public final class RecordingsAddAction implements RecordingAction {

    public final DispatchAdapter queue;

    public final PerfTracer perfTracer = Analytics.perfTracer();
    public final AnalyticsHub perfCounter = Analytics.hub();
    public final LimitEntriesLogger logger = new LimitEntriesLogger("ActionRecordingsAdd", 20);

    /**
     * Needs logger to be declared above it: field initializers run in order, so a later
     * declaration would pass null.
     */
    public final ProgramsDao programsDao = ProgramsDao.create(logger);

    /**
     * The adapter is kept as this action's task queue of RecordingBase items.
     */
    public RecordingsAddAction(DispatchAdapter queue) {
        this.queue = queue;
    }
}
