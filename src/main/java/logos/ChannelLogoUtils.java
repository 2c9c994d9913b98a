package logos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared logger of the code that writes channel logos into the TV provider.
 */
public final class ChannelLogoUtils {

    public static final Logger LOG = LoggerFactory.getLogger("ChannelLogoUtils");

    private ChannelLogoUtils() {
    }
}
