/*
 * Builds a one-line summary of an OkHttpClient's settings for logging, reading the client without
 * changing it.
 */
package app.http;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * One-line description of a client's settings, for logs.
 */
public final class OkHttpDebug {

    public static String describe(OkHttpClient client) {
        // A client with no cache shows cache=null, and otherwise its directory. Interceptors are
        // given as counts and the cookie jar by its class's simple name.
        Cache cache = client.cache();
        return "OkHttpClient{" +
                "connectTimeoutMs=" + client.connectTimeoutMillis() +
                ", readTimeoutMs=" + client.readTimeoutMillis() +
                ", writeTimeoutMs=" + client.writeTimeoutMillis() +
                ", connectionSpecs=" + client.connectionSpecs() +
                ", interceptors=" + client.interceptors().size() +
                ", networkInterceptors=" + client.networkInterceptors().size() +
                ", cache=" + (cache != null ? cache.directory() : null) +
                ", cookieJar=" + client.cookieJar().getClass().getSimpleName() +
                '}';
    }
}
