/*
 * Holds an HTTP client's timeouts, interceptor count and cache presence, so toString can print
 * them in one log line.
 */
package net;

/**
 * The settings of an HTTP client, for logs.
 */
public final class ClientInfo {

    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final int interceptorCount;
    public final boolean hasCache;

    public ClientInfo(int connectTimeoutMs, int readTimeoutMs, int interceptorCount, boolean hasCache) {
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.interceptorCount = interceptorCount;
        this.hasCache = hasCache;
    }

    @Override
    public String toString() {
        // The interceptor count is printed as interceptors and the cache flag as cache, not under
        // their field names.
        return "ClientInfo{connectTimeoutMs=" + connectTimeoutMs + ", readTimeoutMs=" + readTimeoutMs
                + ", interceptors=" + interceptorCount + ", cache=" + hasCache + "}";
    }
}
