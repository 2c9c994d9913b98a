package tvinput;

import android.media.tv.TvInputService;

import app.session.SessionError;
import app.tvinput.ChannelTuner;
import app.tvinput.GuideStore;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;

import com.jakewharton.rxrelay3.PublishRelay;

import org.slf4j.Logger;

/**
 * The session a session player builds on. The tuner, the error relay and the system session are
 * kept by app.tvinput.BaseTvSession; the player code reads them under the names below.
 */
public abstract class BasePlayerSession extends app.tvinput.BaseTvSession {

    public final ChannelTuner channelTuner;
    /** The session's error relay; also read as {@link #errors} and {@link #errorSubject}. */
    public final PublishRelay<SessionError> eventBus;
    public final PublishRelay<SessionError> errors;
    public final PublishRelay<SessionError> errorSubject;
    /** The session object handed to the system; also read as {@link #mediaListener}. */
    public final TvInputService.Session tvSession = sessionCallbacks;
    public final TvInputService.Session mediaListener = sessionCallbacks;

    public BasePlayerSession(
            IptvTvInputService service,
            ChannelTuner channelTuner,
            PublishRelay<SessionError> eventBus,
            GuideStore stateProvider,
            Logger logger) {
        super(service, channelTuner, eventBus, stateProvider, logger);
        this.channelTuner = channelTuner;
        this.eventBus = eventBus;
        this.errors = eventBus;
        this.errorSubject = eventBus;
    }

    /** Tells the system why video is not shown, e.g. while tuning or buffering. */
    public final void reportVideoUnavailable(int reason) {
        tvSession.notifyVideoUnavailable(reason);
    }
}
