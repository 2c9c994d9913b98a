/*
 * Holds HTTP request settings as an immutable HttpConfig: optional connect and read timeouts in
 * milliseconds, an httpsFallback flag, a map of request headers and two sets of content-type
 * strings. The nested Builder gathers these values. Its build() refuses to create an instance
 * while httpsFallback is unset or any of the three collections is null, but the timeouts may stay
 * null. Equality, hashing and toString are built from all six fields, and equals accepts any
 * HttpConfig through its getters.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import work.impl.MiscUtils;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public final class HttpConfigImpl extends HttpConfig {

    /**
     * May be null, since the Builder never requires a timeout; hashCode and equals handle a null
     * timeout explicitly.
     */
    public final Long connectTimeoutMs;
    public final Long readTimeoutMs;
    public final boolean httpsFallback;
    public final ImmutableMap<String, String> requestHeaders;
    public final ImmutableSet<String> rejectContentType;
    public final ImmutableSet<String> whitelistContentType;

    public HttpConfigImpl(
            Long connectTimeoutMs,
            Long readTimeoutMs,
            boolean httpsFallback,
            ImmutableMap<String, String> requestHeaders,
            ImmutableSet<String> rejectContentType,
            ImmutableSet<String> whitelistContentType) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.httpsFallback = httpsFallback;
        this.requestHeaders = requestHeaders;
        this.rejectContentType = rejectContentType;
        this.whitelistContentType = whitelistContentType;
    }

    @Override 
    public Long getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    @Override 
    public Long getReadTimeoutMs() {
        return readTimeoutMs;
    }

    @Override 
    public boolean isHttpsFallback() {
        return httpsFallback;
    }

    @Override 
    public ImmutableMap<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @Override 
    public ImmutableSet<String> getRejectContentType() {
        return rejectContentType;
    }

    @Override 
    public ImmutableSet<String> getWhitelistContentType() {
        return whitelistContentType;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // A null timeout hashes as 0, matching equals, where two null timeouts compare equal.
        h$ ^= (connectTimeoutMs == null) ? 0 : connectTimeoutMs.hashCode();
        h$ *= 1000003;
        h$ ^= (readTimeoutMs == null) ? 0 : readTimeoutMs.hashCode();
        h$ *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        h$ ^= httpsFallback ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= requestHeaders.hashCode();
        h$ *= 1000003;
        h$ ^= rejectContentType.hashCode();
        h$ *= 1000003;
        h$ ^= whitelistContentType.hashCode();
        return h$;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof HttpConfig) {
            HttpConfig that = (HttpConfig) o;
            // Compares each timeout null-safely; the other fields are dereferenced directly, which
            // holds for instances made by the Builder because build() rejects null collections.
            return ((this.connectTimeoutMs == null) ? (that.getConnectTimeoutMs() == null) : this.connectTimeoutMs.equals(that.getConnectTimeoutMs()))
                    && ((this.readTimeoutMs == null) ? (that.getReadTimeoutMs() == null) : this.readTimeoutMs.equals(that.getReadTimeoutMs()))
                    && (this.httpsFallback == that.isHttpsFallback())
                    && (this.requestHeaders.equals(that.getRequestHeaders()))
                    && (this.rejectContentType.equals(that.getRejectContentType()))
                    && (this.whitelistContentType.equals(that.getWhitelistContentType()));
        }
        return false;
    }

    @Override
    public String toString() {
        return "HttpConfig{"
                + "connectTimeoutMs=" + connectTimeoutMs + ", "
                + "readTimeoutMs=" + readTimeoutMs + ", "
                + "httpsFallback=" + httpsFallback + ", "
                + "requestHeaders=" + requestHeaders + ", "
                + "rejectContentType=" + rejectContentType + ", "
                + "whitelistContentType=" + whitelistContentType
                + "}";
    }

    /**
     * build() reads the current fields each time and does not reset them, so one Builder can
     * produce several instances between further setter calls.
     */
    public static final class Builder {

        public Long connectTimeoutMs;
        public Long readTimeoutMs;
        public boolean httpsFallback;
        public ImmutableMap<String, String> requestHeaders;
        public ImmutableSet<String> rejectContentType;
        public ImmutableSet<String> whitelistContentType;
        /**
         * Only bit 0b0001 is used, for httpsFallback, because a boolean's default false cannot
         * show whether it was set; the other required fields are checked against null instead.
         */
        public byte initBits;

        /**
         * Optional: this setter sets no initBits flag, and build() accepts null here.
         */
        public Builder setConnectTimeoutMs(Long connectTimeoutMs) {
            this.connectTimeoutMs = connectTimeoutMs;
            return this;
        }

        public Builder setReadTimeoutMs(Long readTimeoutMs) {
            this.readTimeoutMs = readTimeoutMs;
            return this;
        }

        public Builder setHttpsFallback(boolean httpsFallback) {
            this.httpsFallback = httpsFallback;
            this.initBits |= 0b0001;
            return this;
        }

        /**
         * Rejects null immediately; build() checks the field again because the public field can
         * also be assigned directly.
         */
        public Builder setRequestHeaders(ImmutableMap<String, String> requestHeaders) {
            if (requestHeaders == null) {
                throw new NullPointerException("Null requestHeaders");
            }
            this.requestHeaders = requestHeaders;
            return this;
        }

        public Builder setRejectContentType(ImmutableSet<String> rejectContentType) {
            if (rejectContentType == null) {
                throw new NullPointerException("Null rejectContentType");
            }
            this.rejectContentType = rejectContentType;
            return this;
        }

        public Builder setWhitelistContentType(ImmutableSet<String> whitelistContentType) {
            if (whitelistContentType == null) {
                throw new NullPointerException("Null whitelistContentType");
            }
            this.whitelistContentType = whitelistContentType;
            return this;
        }

        public HttpConfigImpl build() {
            // Example: a builder given only setHttpsFallback(true) and setRequestHeaders(headers)
            // fails here and reports " rejectContentType whitelistContentType" as missing.
            if (this.initBits != 0b1
                    || this.requestHeaders == null
                    || this.rejectContentType == null
                    || this.whitelistContentType == null) {
                StringBuilder builder = new StringBuilder();
                if ((this.initBits & 0b0001) == 0) {
                    builder.append(" httpsFallback");
                }
                if (this.requestHeaders == null) {
                    builder.append(" requestHeaders");
                }
                if (this.rejectContentType == null) {
                    builder.append(" rejectContentType");
                }
                if (this.whitelistContentType == null) {
                    builder.append(" whitelistContentType");
                }
                // The message lists every missing property in the fixed order httpsFallback,
                // requestHeaders, rejectContentType, whitelistContentType.
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
            }
            return new HttpConfigImpl(
                    connectTimeoutMs,
                    readTimeoutMs,
                    httpsFallback,
                    requestHeaders,
                    rejectContentType,
                    whitelistContentType);
        }
    }}
