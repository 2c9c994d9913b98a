package app.rx;

import org.slf4j.Logger;

public final class LoggingErrorConsumerFactory {

    @SuppressWarnings("SameParameterValue")
    public static LoggingErrorConsumer create(org.slf4j.Logger logger, String tag, qh.g_2 fallback) {
        // No delegate here, so only logging, reporting and the optional fallback apply.
        return new LoggingErrorConsumer(null, fallback, tag, logger);
    }
}
