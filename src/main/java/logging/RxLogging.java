package logging;

import events.LoggingEventHandler;

import org.slf4j.Logger;

/**
 * Loggers for Rx streams.
 */
public final class RxLogging {

    /**
     * A doOnEvent handler that logs a success at debug and a failure at warn on the given logger.
     */
    public static LoggingEventHandler logEvents(Logger log) {
        return new LoggingEventHandler(log);
    }
}
