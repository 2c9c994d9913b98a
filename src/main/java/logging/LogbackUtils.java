package logging;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.spi.AppenderAttachable;

import analytics.Analytics;

import com.google.common.collect.ImmutableList;

import java.io.File;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Access to the logback context behind slf4j.
 */
public final class LogbackUtils {

    /**
     * Log files to collect when no file appender is configured: none.
     */
    public static final List<String> DEFAULT_LOG_FILES = ImmutableList.of();

    /**
     * The directory the bug report's log archive and logcat dump are written to: logs/ under the
     * app's files directory, created if missing.
     */
    public static File getLogsDir() {
        File dir = new File(Analytics.context().getFilesDir(), "logs");
        dir.mkdirs();
        return dir;
    }

    /**
     * Null while slf4j is not bound to logback (or not initialized yet).
     */
    public static LoggerContext getLoggerContext() {
        ILoggerFactory factory = LoggerFactory.getILoggerFactory();
        return factory instanceof LoggerContext ? (LoggerContext) factory : null;
    }

    /**
     * Every appender of the given type attached to any logger, or to an appender that passes its
     * events on (the file appender inside an AsyncAppender), each once, in logger order.
     */
    public static <T> List<T> getAppenders(Class<T> type) {
        List<T> result = new ArrayList<>();
        LoggerContext context = getLoggerContext();
        if (context == null) {
            return result;
        }
        for (Logger logger : context.getLoggerList()) {
            addAppenders(logger, type, result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> void addAppenders(AppenderAttachable<?> owner, Class<T> type, List<T> result) {
        Iterator<? extends Appender<?>> appenders = (Iterator) owner.iteratorForAppenders();
        while (appenders.hasNext()) {
            Appender<?> appender = appenders.next();
            if (type.isInstance(appender) && !result.contains(appender)) {
                result.add((T) appender);
            }
            if (appender instanceof AppenderAttachable) {
                addAppenders((AppenderAttachable<?>) appender, type, result);
            }
        }
    }
}
