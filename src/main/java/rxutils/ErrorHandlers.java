package rxutils;

import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;

import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;

/**
 * Error consumers for the program cache and player subscriptions: each logs the failure under a
 * tag and then hands it to the optional fallback.
 */
public final class ErrorHandlers {

    private ErrorHandlers() {
    }

    public static LoggingErrorConsumer logging(Logger logger, String tag, Consumer fallback) {
        return LoggingErrorConsumerFactory.create(logger, tag, fallback);
    }
}
