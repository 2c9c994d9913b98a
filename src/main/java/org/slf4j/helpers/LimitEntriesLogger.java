package org.slf4j.helpers;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.event.Level;

/**
 * Passes at most {@code limit} entries on to the logger of its name, so a long playlist with many
 * broken lines does not flood the log. Later entries are dropped.
 */
public final class LimitEntriesLogger extends LegacyAbstractLogger {
    private final Logger delegate;
    private final int limit;
    private final AtomicInteger count = new AtomicInteger();

    public LimitEntriesLogger(String name, int limit) {
        this.name = name;
        this.delegate = LoggerFactory.getLogger(name);
        this.limit = limit;
    }

    /**
     * Limits entries passed on to the given logger.
     */
    public LimitEntriesLogger(Logger delegate, int limit) {
        this.name = delegate.getName();
        this.delegate = delegate;
        this.limit = limit;
    }

    /**
     * How many more entries will be passed on before the limit drops them.
     */
    public int getEntriesLeft() {
        return Math.max(0, limit - count.get());
    }

    /**
     * The logger of the same name without the limit, for entries that must not be dropped.
     */
    public Logger force() {
        return delegate;
    }

    @Override
    public boolean isTraceEnabled() {
        return delegate.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return delegate.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return delegate.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return delegate.isErrorEnabled();
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        return null;
    }

    @Override
    protected void handleNormalizedLoggingCall(Level level, Marker marker, String messagePattern,
                                               Object[] arguments, Throwable throwable) {
        if (count.incrementAndGet() > limit) {
            return;
        }
        String message = MessageFormatter.basicArrayFormat(messagePattern, arguments);
        switch (level) {
            case ERROR:
                delegate.error(message, throwable);
                break;
            case WARN:
                delegate.warn(message, throwable);
                break;
            case INFO:
                delegate.info(message, throwable);
                break;
            case DEBUG:
                delegate.debug(message, throwable);
                break;
            default:
                delegate.trace(message, throwable);
                break;
        }
    }
}
