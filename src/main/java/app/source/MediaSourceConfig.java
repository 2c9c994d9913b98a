/*
 * Carries the load settings of one stream from the Builder's public fields, which
 * MediaSourceConfigs.create fills, into final fields that the source factories read. Build the
 * config once all builder fields are set, because later changes to the builder do not reach a
 * config that was already built.
 */
package app.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

/**
 * What a source factory needs to load one stream: its type, the request headers and User-Agent,
 * the TS extractor flags and the udpxy proxy, if any.
 */
public final class MediaSourceConfig {

    public final int streamType;
    public final ImmutableMap<String, String> headers;
    @Nullable
    public final String userAgent;
    /**
     * This is a bit set of DefaultTsPayloadReaderFactory flags, and 0 means no flags.
     */
    public final int tsFlags;
    @Nullable
    public final Uri udpxyUri;
    public final boolean httpDebugLogging;
    /** Set while the network settings force insecure connections. */
    public final boolean insecureHttp;

    public MediaSourceConfig(Builder builder) {
        streamType = builder.streamType;
        // The headers are copied, so changes made later to the builder's map do not affect this
        // config. A null header name or value makes the Guava copy throw.
        headers = ImmutableMap.copyOf(builder.headers);
        userAgent = builder.userAgent;
        tsFlags = builder.tsFlags;
        udpxyUri = builder.udpxyUri;
        httpDebugLogging = builder.httpDebugLogging;
        insecureHttp = builder.insecureHttp;
    }

    public final boolean isHttpDebugLogging() {
        return httpDebugLogging;
    }

    public final boolean isInsecureHttp() {
        return insecureHttp;
    }

    @Override
    public final String toString() {
        // Only header names are printed, not their values, and insecureHttp is left out.
        return "MediaSourceConfig{type=" + streamType + ", headers=" + headers.keySet() + ", userAgent=" + userAgent
                + ", tsFlags=" + tsFlags + ", udpxy=" + udpxyUri
                + ", httpDebugLogging=" + httpDebugLogging + "}";
    }

    public static final class Builder {
        public int streamType;
        /**
         * The builder starts with an empty map, so a build without headers still works.
         */
        public Map<String, String> headers = ImmutableMap.of();
        public String userAgent;
        public int tsFlags;
        public Uri udpxyUri;
        public boolean httpDebugLogging;
        public boolean insecureHttp;

        /**
         * This is the only setter. The other fields are assigned directly.
         */
        public final Builder setHttpDebugLogging(boolean httpDebugLogging) {
            this.httpDebugLogging = httpDebugLogging;
            return this;
        }

        public final MediaSourceConfig build() {
            return new MediaSourceConfig(this);
        }
    }
}
