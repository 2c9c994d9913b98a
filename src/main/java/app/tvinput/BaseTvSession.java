/*
 * Holds what the TV session subclasses share: the ChannelTuner, the SessionError relay, the
 * GuideStore and a performance trace. Context and logger are passed up to BaseSession.
 */
package app.tvinput;

import android.content.Context;

import analytics.AnalyticsHub;
import analytics.Analytics;
import perf.PerfTracer;
import app.session.SessionError;
import by.rennelor.soltedor.R;

import com.jakewharton.rxrelay3.PublishRelay;
import org.slf4j.Logger;

public abstract class BaseTvSession extends BaseSession {

    public final ChannelTuner tuner;
    public final PublishRelay<SessionError> trackProvider;
    public final GuideStore stateProvider;
    public final PerfTracer.PerfTrace perfTrace;

    public final AnalyticsHub traceFactory = Analytics.hub();
    /**
     * SessionCallbacks receives this session as both of its constructor arguments.
     */
    public final SessionCallbacks sessionCallbacks = new SessionCallbacks(this, this);

    public BaseTvSession(
            Context context,
            ChannelTuner tvTuner,
            PublishRelay<SessionError> provider,
            GuideStore stateProvider,
            Logger logger) {

        super(context, logger);
        this.trackProvider = provider;
        this.stateProvider = stateProvider;
        this.tuner = tvTuner;

        // The trace is started inside the constructor, so it measures from the moment the session
        // object is created.
        this.perfTrace = Analytics.perfTracer().newTrace(R.string.fb_perf_tv_session);
        this.perfTrace.start();
    }
}
