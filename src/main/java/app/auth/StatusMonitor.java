package app.auth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the account status checks.
 */
public final class StatusMonitor {

    public static final Logger LOG = LoggerFactory.getLogger("StatusMonitor");

    private StatusMonitor() {
    }
}
