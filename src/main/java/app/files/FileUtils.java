/*
 * Holds one SLF4J logger named FileUtils, exposed under two field names.
 */
package app.files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

    public static final Logger log = LoggerFactory.getLogger("FileUtils");
    /** Same logger as log. */
    public static final Logger LOG = log;
}
