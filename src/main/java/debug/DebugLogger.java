package debug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Debug-level log lines tagged with the object they are about.
 */
public final class DebugLogger {

    public static final Logger LOG = LoggerFactory.getLogger("DebugLogger");

    private DebugLogger() {
    }

    public static void log(Object source, String message) {
        LOG.debug("{}@{}: {}", source.getClass().getSimpleName(),
                Integer.toHexString(System.identityHashCode(source)), message);
    }
}
