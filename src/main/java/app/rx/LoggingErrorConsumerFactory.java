/*
 * Builds a LoggingErrorConsumer with no delegate, so only logging, reporting and the fallback
 * apply. createLoggingErrorConsumer is an alias.
 */
package app.rx;

import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;

public final class LoggingErrorConsumerFactory {

    @SuppressWarnings("SameParameterValue")
    public static LoggingErrorConsumer create(org.slf4j.Logger logger, String tag, Consumer fallback) {
        return new LoggingErrorConsumer(null, fallback, tag, logger);
    }

    public static LoggingErrorConsumer createLoggingErrorConsumer(org.slf4j.Logger logger, String tag, Consumer fallback) {
        return create(logger, tag, fallback);
    }
}
