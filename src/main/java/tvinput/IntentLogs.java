/*
 * Holds a logger named DebugIntents for other classes to share.
 */
package tvinput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public final class IntentLogs {

    public static final Logger LOG = LoggerFactory.getLogger("DebugIntents");
}
