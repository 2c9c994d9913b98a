package app.source;

import androidx.annotation.Nullable;

import app.playback3.MediaSourceFactory;

import com.google.common.base.Predicate;

/**
 * Content-type check of the stream responses of one source factory (kind 0 - HLS, 1 - DASH,
 * 2 - SmoothStreaming, 3 - progressive). An HTML page is never a stream, whatever the kind.
 */
public final class SourceFactoryCallback implements Predicate<String> {

    public final MediaSourceFactory factory;
    public final int kind;

    public SourceFactoryCallback(MediaSourceFactory factory, int kind) {
        this.factory = factory;
        this.kind = kind;
    }

    @Override
    public final boolean apply(@Nullable String contentType) {
        boolean html = contentType != null && contentType.toLowerCase(java.util.Locale.US).startsWith("text/html");
        if (html) {
            MediaSourceFactory.LOG.warn("Got {} for a stream of kind {}", contentType, kind);
        }
        return !html;
    }
}
