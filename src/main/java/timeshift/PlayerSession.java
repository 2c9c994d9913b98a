package timeshift;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log of the catch-up player session: where the flussonic base url of a playback came from.
 */
public final class PlayerSession {

    public static final Logger LOG = LoggerFactory.getLogger("PlayerSession");

    private PlayerSession() {
    }
}
