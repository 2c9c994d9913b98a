package app.playback3;

import app.iptv.playlist.Headers;

import by.rennelor.playlist.m3u.M3uHeader;
import by.rennelor.playlist.m3u.M3uParser;

import io.reactivex.rxjava3.functions.BiFunction;

import org.slf4j.Logger;

/**
 * Folds the playlist's header lines into a header builder: the attributes of "#EXTM3U" lines and
 * the tags that follow them. A line that fails is logged and skipped.
 */
public final class LogErrorsFunction implements BiFunction<M3uHeader.HeaderBuilder, String, M3uHeader.HeaderBuilder> {
    public final Logger logger;

    public LogErrorsFunction(Logger logger) {
        this.logger = logger;
    }

    @Override
    public M3uHeader.HeaderBuilder apply(M3uHeader.HeaderBuilder builder, String line) {
        try {
            if (line.startsWith("#EXTM3U")) {
                Headers attributes = M3uParser.parseAttributes(line.substring("#EXTM3U".length()));
                if (builder.attributesBuilder == null) {
                    builder.attributesBuilder = new Headers.Builder();
                }
                builder.attributesBuilder.addAll(attributes);
            } else if (line.startsWith("#")) {
                M3uParser.parseTagAttributes(builder, line, logger);
            }
        } catch (Exception e) {
            logger.warn("Failed to parse playlist header line: [{}]", line, e);
        }
        return builder;
    }
}
