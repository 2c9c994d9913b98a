/*
 * Holds one shared SLF4J logger named StickyPreviews for static use.
 */
package app.setup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StickyPreviewsLogHolder {

    public static final Logger LOG = LoggerFactory.getLogger("StickyPreviews");
}
