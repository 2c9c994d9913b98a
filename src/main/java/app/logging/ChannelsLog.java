package app.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of the channel steps of an installation.
 */
public final class ChannelsLog {

    public static final Logger logger = LoggerFactory.getLogger("Channels");

    private ChannelsLog() {
    }
}
