package app.archive;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Packing of the app's log files into one archive for a bug report. Its logger reports each
 * packing attempt.
 */
public final class LogsPacker {

    public static final Logger logger = LoggerFactory.getLogger("LogsPacker");

    private LogsPacker() {
    }
}
