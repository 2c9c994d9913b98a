/*
 * Reacts to SessionErrors on behalf of a TvSessionTracker, choosing by SolverMath.decrement of the
 * user affect. Results 0 and 1 are ignored, 2 and 3 end the playback session, and any other result
 * throws IllegalArgumentException.
 */
package app.session;

import app.events.StreamEnded;
import by.rennelor.iptv4atv.player.StreamEndedUnexpectedlyException;
import by.rennelor.iptv4atv.tvinput.service.TvSessionTracker;
import by.rennelor.soltedor.R;
import enums.FlatBufferEnums;
import io.reactivex.rxjava3.functions.Consumer;
import solver.SolverMath;

/**
 * Handles errors as pre-defined in SessionError by {@link TvSessionTracker}
 */
public final class TvInputErrorHandler implements Consumer {

    public final TvSessionTracker service;

    public TvInputErrorHandler(TvSessionTracker service) {
        this.service = service;
    }

    @Override
    public final void accept(Object o) {
        SessionError sessionError = (SessionError) o;

        switch (SolverMath.decrement(sessionError.getUserAffect())) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                Throwable cause = sessionError.getError();
                TvSessionTracker tracker = service;
                // The trace line uses the state name read before closePlaybackSession runs. After
                // closing, the error counter is raised by one. Only a
                // StreamEndedUnexpectedlyException also emits StreamEnded.INSTANCE on the
                // tracker's events stream.
                String logPrefix = tracker.currentStateName();
                String errorName = cause.getClass().getSimpleName();
                TvSessionTracker.LOG.trace("{}] got error {}", logPrefix, errorName);
                tracker.closePlaybackSession();
                tracker.statsReporter.metrics.incrementMetric(R.string.fb_perf_tv_session_errors, 1L);
                if (cause instanceof StreamEndedUnexpectedlyException) {
                    tracker.events.onNext(StreamEnded.INSTANCE);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown user affect: ".concat(FlatBufferEnums.userAffectName(
                        sessionError.getUserAffect())));
        }
    }
}
