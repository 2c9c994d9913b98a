package events;

import io.reactivex.rxjava3.functions.BiConsumer;

import org.slf4j.Logger;

/**
 * Logs each event of a Single or Maybe: the value at debug, or the error at warn.
 */
public final class LoggingEventHandler implements BiConsumer<Object, Throwable> {

    public final Logger log;

    public LoggingEventHandler(Logger log) {
        this.log = log;
    }

    @Override
    public void accept(Object value, Throwable error) {
        if (error != null) {
            log.warn("Failed\n", error);
        } else {
            log.debug("Got: {}", value);
        }
    }
}
