/*
 * Logs each URI offered for tuning at trace level, then returns whatever the wrapped composite
 * filter decides for it.
 */
package app.tvplayer;

import android.net.Uri;

import org.slf4j.Logger;

public final class LoggingUriFilter implements UriFilter {

    public final Logger logger;
    public final UriFilter filter;

    public LoggingUriFilter(Logger logger, CompositeUriFilter filter) {
        this.logger = logger;
        this.filter = filter;
    }

    @Override
    public boolean accept(Uri uri) {
        logger.trace("onTune: {}", uri);
        return filter.accept(uri);
    }
}
