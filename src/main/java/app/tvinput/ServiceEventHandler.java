/*
 * A Consumer whose constructor index picks its reaction to a service event. Index 0 turns a
 * playback error into a session error on the service's programProvider relay, index 2 passes a
 * recording flag to the service, and every other index only logs a Boolean.
 */
package app.tvinput;

import app.error.ErrorMessage;
import app.errors.TuneErrorMapper;
import app.session.SessionError;
import app.session.SessionErrorValue;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import com.jakewharton.rxrelay3.PublishRelay;
import io.reactivex.rxjava3.functions.Consumer;

public final class ServiceEventHandler implements Consumer {

    public final int index;
    public final IptvTvInputService service;

    public ServiceEventHandler(IptvTvInputService service, int index) {
        this.index = index;
        this.service = service;
    }

    @Override
    public final void accept(Object object) {
        switch (index) {
            case 0: {
                // The value must be a PlaybackErrorEvent, since its uri is read below; any other
                // type fails the cast.
                PlaybackError playbackError = (PlaybackError) object;
                Throwable error = playbackError.getError();
                PublishRelay<SessionError> eventRelay = service.programProvider;
                // The error is mapped with the failing stream's uri so the message can name the
                // source.
                ErrorMessage.Builder errorInfo =
                        TuneErrorMapper.mapTuneError(service, ((PlaybackErrorEvent) playbackError).uri, error);

                eventRelay.accept(new SessionErrorValue(error, errorInfo, 3, 4));
                return;
            }
            case 1: {
                Boolean canRecord = (Boolean) object;
                service.logger.debug("Recording is {}", !canRecord.booleanValue() ? "not available" : "available");
                return;
            }
            case 2:
                IptvTvInputService.updateCanRecord(service, (Boolean) object);
                return;
            case 3: {
                Boolean canRecord = (Boolean) object;
                service.logger.debug("Recording is {}", canRecord.booleanValue() ? "enabled" : "disabled");
                return;
            }
            case 4: {
                Boolean hasCatchup = (Boolean) object;
                service.logger.debug("Installation info {} catchup", hasCatchup.booleanValue() ? "has" : "does not have");
                return;
            }
            // Catches every index outside 0 to 4, including negative ones.
            default: {
                Boolean canRecord = (Boolean) object;
                service.logger.debug("Catchup recording is {}", !canRecord.booleanValue() ? "not available" : "available");
                return;
            }
        }
    }
}
