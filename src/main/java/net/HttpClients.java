/*
 * Copies an OkHttp client's timeouts, interceptor count and cache presence into a ClientInfo for
 * logging.
 */
package net;

import okhttp3.OkHttpClient;

/**
 * Helpers for OkHttp clients.
 */
public final class HttpClients {

    private HttpClients() {
    }

    public static ClientInfo describe(OkHttpClient client) {
        return new ClientInfo(client.connectTimeoutMillis(), client.readTimeoutMillis(),
                client.interceptors().size(), client.cache() != null);
    }
}
