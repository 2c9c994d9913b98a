/*
 * Holds one shared slf4j logger registered under the name PreviewsObsolete.
 */
package app.dispatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ObsoletePreviews {

    public static final Logger logger = LoggerFactory.getLogger("PreviewsObsolete");
}
