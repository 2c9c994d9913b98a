/*
 * Renders an OkHttp client's timeouts, redirect flag, DNS class and interceptor count as one log
 * string.
 */
package network;

import okhttp3.OkHttpClient;

/**
 * Text descriptions of HTTP clients for the logs.
 */
public final class HttpClients {

    private HttpClients() {
    }

    public static String describe(OkHttpClient client) {
        // Only the simple class name of the DNS resolver is printed, for example CachingDns, and
        // none of its cached entries.
        return "OkHttpClient{connectTimeoutMs=" + client.connectTimeoutMillis()
                + ", readTimeoutMs=" + client.readTimeoutMillis()
                + ", writeTimeoutMs=" + client.writeTimeoutMillis()
                + ", followRedirects=" + client.followRedirects()
                + ", dns=" + client.dns().getClass().getSimpleName()
                + ", interceptors=" + client.interceptors().size()
                + "}";
    }
}
