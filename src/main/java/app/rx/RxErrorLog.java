/*
 * Shared slf4j logger registered under the name RxErrorHandler.
 */
package app.rx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RxErrorLog {

    public static final Logger LOG = LoggerFactory.getLogger("RxErrorHandler");
}
