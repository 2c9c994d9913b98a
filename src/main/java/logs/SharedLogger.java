package logs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logger shared by the TV session trackers.
 */
public final class SharedLogger {

    public static final Logger LOGGER = LoggerFactory.getLogger("TvSession");

    private SharedLogger() {
    }
}
