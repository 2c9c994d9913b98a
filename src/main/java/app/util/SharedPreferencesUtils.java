/*
 * Provides one logger named "SharedPreferencesUtils", reachable through two static fields.
 */
package app.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SharedPreferencesUtils {
	public static final Logger logger = LoggerFactory.getLogger("SharedPreferencesUtils");
	/** Same logger as logger. */
	public static final Logger LOGGER = logger;
}
