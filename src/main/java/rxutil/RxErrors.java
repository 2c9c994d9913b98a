package rxutil;

import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;

import org.slf4j.LoggerFactory;

/**
 * Error consumers for streams of one event type: the failure is logged under the type's simple
 * name, which is also the tag.
 */
public final class RxErrors {

    private RxErrors() {
    }

    public static LoggingErrorConsumer logErrors(Class<?> type) {
        String name = type.getSimpleName();
        return LoggingErrorConsumerFactory.create(LoggerFactory.getLogger(name), name, null);
    }
}
