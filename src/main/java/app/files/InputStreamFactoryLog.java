/*
 * Holds the logger UriStreamOpener uses for failed stream opens.
 */
package app.files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InputStreamFactoryLog {

    public static final Logger log = LoggerFactory.getLogger("DefaultISFactory");

}
