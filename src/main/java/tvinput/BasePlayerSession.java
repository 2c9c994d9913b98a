package tvinput;

import app.session.SessionError;
import app.tvinput.ChannelTuner;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;

import com.jakewharton.rxrelay3.PublishRelay;

import org.slf4j.Logger;

/**
 * The {@link BaseTvSession} a session player builds on; the player dependencies are read by the
 * subclass and not kept here.
 */
public abstract class BasePlayerSession extends BaseTvSession {

    public BasePlayerSession(
            IptvTvInputService service,
            ChannelTuner channelTuner,
            PublishRelay<SessionError> eventBus,
            PlayerDependencies playerDependencies,
            Logger logger) {
        super(service, channelTuner, eventBus, logger);
    }
}
