package analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the analytics event processing; errors of the event streams are written here.
 */
public final class AnalyticsProcessor {

    public static final Logger LOG = LoggerFactory.getLogger("AnalyticsProcessor");

    private AnalyticsProcessor() {
    }
}
