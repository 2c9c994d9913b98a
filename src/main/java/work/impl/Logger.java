package work.impl;

import android.util.Log;

/**
 * Logging front end with a lazily created, process-wide instance.
 */
public abstract class Logger {

    public static final Object LOCK = new Object();

    public static volatile Logger instance;

    public Logger() {
    }

    /**
     * @return The singleton {@link Logger} instance.
     */
    public static Logger getInstance() {
        // Creation and return both happen under LOCK, so concurrent first calls share one
        // DefaultLogger. The default level 3 is Log.DEBUG, which drops VERBOSE.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new Logger.DefaultLogger(3);
            }
            return instance;
        }
    }

    /**
     * Logs debug information.
     *
     * @param tag     The tag associated with the entry.
     * @param message The message to log.
     */
    public abstract void debug(String tag, String message);

    /**
     * Logs error information.
     *
     * @param tag     The tag associated with the entry.
     * @param message The message to log.
     */
    public abstract void error(String tag, String message);

    /**
     * Logs error information with a {@link Throwable}.
     *
     * @param tag       The tag associated with the error.
     * @param message   The message to log.
     * @param throwable The {@link Throwable} associated with the error.
     */
    public abstract void errorWithThrowable(String tag, String message, Throwable throwable);

    /**
     * Logs informational messages.
     *
     * @param tag     The tag associated with the entry.
     * @param message The message to log.
     */
    public abstract void info(String tag, String message);

    /**
     * Logs warning information.
     *
     * @param tag     The tag associated with the warning.
     * @param message The message to log.
     */
    public abstract void warning(String tag, String message);

    /**
     * Prepares the logging tag associated with {@link Logger} or its concrete implementations.
     *
     * @param tag The logging tag associated with {@link Logger} or its concrete implementations.
     */
    public static String createTag(String tag) {
        // The result is "WM-" plus at most 20 characters of the tag, 23 in all, which fits
        // Android's 23-character log tag limit.
        int length = tag.length();
        StringBuilder tagBuilder = new StringBuilder(23);
        tagBuilder.append("WM-");
        // A 25-character tag keeps only its first 20 characters. "InputMerger" is kept whole and
        // becomes "WM-InputMerger".
        if (length >= 20) {
            tagBuilder.append(tag.substring(0, 20));
        } else {
            tagBuilder.append(tag);
        }
        return tagBuilder.toString();
    }

    /**
     * Prints a message only when its level is at or above minLevel; a lower minLevel therefore
     * means more output.
     */
    public static final class DefaultLogger extends Logger {

        public final int minLevel;

        public DefaultLogger(int minLevel) {
            this.minLevel = minLevel;
        }

        @Override
        public final void debug(String tag, String message) {
            // Debug output appears only when minLevel is DEBUG or VERBOSE.
            if (minLevel <= Log.DEBUG) {
                Log.d(tag, message);
            }
        }

        @Override
        public final void error(String tag, String message) {
            if (minLevel <= Log.ERROR) {
                Log.e(tag, message);
            }
        }

        @Override
        public final void errorWithThrowable(String tag, String message, Throwable throwable) {
            // Both error variants use the same ERROR threshold.
            if (minLevel <= Log.ERROR) {
                Log.e(tag, message, throwable);
            }
        }

        @Override
        public final void info(String tag, String message) {
            if (minLevel <= Log.INFO) {
                Log.i(tag, message);
            }
        }

        @Override
        public final void warning(String tag, String message) {
            if (minLevel <= Log.WARN) {
                Log.w(tag, message);
            }
        }
    }
}
