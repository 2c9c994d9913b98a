/*
 * Routes dispatched event log messages to one SLF4J logger, ordinary messages at debug level and
 * errors at error level; INSTANCE is a shared instance.
 */
package app.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventLogSink implements EventDispatcher.Listener {

    public static final EventLogSink INSTANCE = new EventLogSink();
    public final Logger logger = LoggerFactory.getLogger("EventLogger");

    @Override
    public void onLog(String message) {
        logger.debug(message);
    }

    @Override
    public void onError(String message) {
        logger.error(message);
    }
}
