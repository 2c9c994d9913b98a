/*
 * Holds one shared SLF4J logger, named RecordingsExpired, for code to log through.
 */
package app.recording;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecordingsLog {
    public static final Logger log = LoggerFactory.getLogger("RecordingsExpired");
}
