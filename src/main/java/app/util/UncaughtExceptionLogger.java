/*
 * Logs each uncaught throwable, then forwards it to defaultHandler when one has been assigned;
 * INSTANCE is a shared handler object.
 */
package app.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
	public static final Logger logger = LoggerFactory.getLogger("UncaughtExceptionHandler");
	public static final UncaughtExceptionLogger INSTANCE = new UncaughtExceptionLogger();
	/**
	 * While this is null, uncaught exceptions are only logged and no further handler runs.
	 */
	public Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public final void uncaughtException(Thread thread, Throwable th) {
		Logger logger2 = logger;
		try {
			logger2.error("Uncaught exception\n", th);
		} catch (Exception unused) {
			// A failing logger must not keep the original handler from running.
		}
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = defaultHandler;
		if (uncaughtExceptionHandler != null) {
			logger2.debug("Invoking the original uncaught exception handler");
			// Runs after logging, with the original thread and throwable.
			uncaughtExceptionHandler.uncaughtException(thread, th);
		}
	}
}
