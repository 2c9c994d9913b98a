/*
 * Runs the wrapped logging filter inside a trace session for the given id and returns its
 * decision; the session closes even if the filter throws.
 */
package app.tvplayer;

import android.net.Uri;

import perf.TraceSession;

import app.tracing.TraceProvider;

public final class TracedUriFilter implements UriFilter {
    public final int traceId;
    public final UriFilter filter;

    public TracedUriFilter(int traceId, LoggingUriFilter filter) {
        this.traceId = traceId;
        this.filter = filter;
    }

    @Override
    public boolean accept(Uri uri) {
        try (TraceSession p = TraceProvider.INSTANCE.traceFor(traceId)) {
            return filter.accept(uri);
        }
    }
}
