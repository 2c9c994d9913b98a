/*
 * Holds a single logger named MemoryIssues, exposed through both the logger and LOG fields.
 */
package app.install;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MemoryIssues {

    public static final Logger logger = LoggerFactory.getLogger("MemoryIssues");

    public static final Logger LOG = logger;
}
