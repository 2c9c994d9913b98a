/*
 * Builds and caches the OkHttpClients used by media sources, storing each one at the clientCache
 * index equal to its flag mask. The default client at index 0 starts from the app's shared client
 * but gets its own connection pool and dispatcher, no HTTP cache, and connect and read timeouts
 * from remote config. Other indices are built from the default. Bit 1 adds body logging, and bit 2
 * adds TLS that accepts any certificate and hostname. Runnables in callbacks run whenever that
 * dispatcher goes idle.
 */
package by.rennelor.iptv4atv.player.source;

import analytics.Analytics;

import okhttp3.logging.HttpLoggingInterceptor;


import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import net.ClientInfo;
import net.HttpClients;
import net.TrustAllManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.sharedconfig.SharedConfig2;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;


import okhttp3.ConnectionPool;

/**
 * Creates OkHttpClient instances that are used in media sources.
 */
public final class OkHttpClientFactory {

    /**
     * Four slots cover every combination of the two flag bits, indices 0 through 3. getClient
     * fills slots lazily, and nothing clears them.
     */
    public static final OkHttpClient[] clientCache = new OkHttpClient[4];
    /**
     * Run on each idle transition of the shared dispatcher. Copy-on-write lets runnables be added
     * while the idle callback iterates.
     */
    public static final CopyOnWriteArrayList<Runnable> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Each call creates a new dispatcher and connection pool and rereads the timeout settings.
     * getClient calls it only when building the default client.
     */
    public static OkHttpClient.Builder createBaseBuilder() {
        final SharedConfig2 config = Analytics.remoteConfig();
        OkHttpClient baseClient = Analytics.instance.component.getOkHttpClient();

        Dispatcher dispatcher = new Dispatcher();
        // notify registered callbacks once the dispatcher becomes idle
        Runnable idleCallback = () -> {
            for (Runnable callback : callbacks) {
                callback.run();
            }
        };
        synchronized (dispatcher) {
            dispatcher.setIdleCallback(idleCallback);
        }

        OkHttpClient.Builder builder = baseClient.newBuilder();
        builder.connectionPool(new ConnectionPool());
        builder.dispatcher(dispatcher);
        // Passing null stops this client from storing responses in, or serving them from, any
        // cache set on the base client.
        builder.cache(null);
        long connectTimeout = config.getLong("cfg_player_http_connect_timeout_ms");
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.connectTimeout(connectTimeout, unit);
        builder.readTimeout(config.getLong("cfg_player_http_read_timeout_ms"), unit);
        return builder;
    }

    public static void installInsecureTrust(OkHttpClient.Builder builder) {
        LOG.warn("Creating insecure okhttp client");
        try {
            // The trust managers from TrustAllManager and the verifier below accept any
            // certificate chain and any hostname. If the context cannot be set up, the
            // GeneralSecurityException is rethrown unchecked.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, TrustAllManager.TRUST_MANAGERS, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
            TrustAllManager trustManager = TrustAllManager.INSTANCE;
            if (sslSocketFactory == null) {
                throw new NullPointerException("sslSocketFactory == null");
            }
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            builder.hostnameVerifier((hostname, session) -> true);
        } catch (GeneralSecurityException e) {
            throw new InsecureHttpClientException(e);
        }
    }

    /**
     * Returns the cached client for the given combination of flags, creating it on first use.
     */
    public static OkHttpClient getClient(int callbacksId) {

        // Uses double-checked locking on clientCache so each slot is built once. callbacksId must
        // be 0 to 3, or the array access throws. For example, a first call with 3 builds the
        // default into slot 0, then copies it with logging and trust-all TLS into slot 3.
        if (clientCache[callbacksId] == null) {

            synchronized (clientCache) {
                if (clientCache[callbacksId] == null) {

                    // The default is built first whenever the requested variant needs it as a
                    // base.
                    if (callbacksId == DEFAULT || clientCache[DEFAULT] == null) {
                        OkHttpClient.Builder clientBuilder = createBaseBuilder();

                        OkHttpClient okHttpClient = clientBuilder.build();

                        ClientInfo consumer = HttpClients.describe(okHttpClient);
                        LOG.debug("Media Sources OkHttpClient created with: {}", consumer);

                        clientCache[DEFAULT] = okHttpClient;
                    }

                    if (callbacksId != DEFAULT) {
                        // newBuilder keeps the default's dispatcher and connection pool, so
                        // variants share them and also trigger the idle callbacks.
                        OkHttpClient baseClient = clientCache[DEFAULT];
                        OkHttpClient.Builder clientBuilder = baseClient.newBuilder();

                        if ((callbacksId & FEATURE_TIMELINE) == FEATURE_TIMELINE) {
                            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(LOG::debug);
                            // logging level
                            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                            clientBuilder.addInterceptor(httpLoggingInterceptor);
                        }
                        if ((callbacksId & INSECURE_HTTP) == INSECURE_HTTP) {
                            installInsecureTrust(clientBuilder);
                        }

                        OkHttpClient okHttpClient = clientBuilder.build();

                        ClientInfo consumer = HttpClients.describe(okHttpClient);
                        LOG.debug("Media Sources OkHttpClient created with: {}", consumer);

                        clientCache[callbacksId] = okHttpClient;
                    }
                }
            }
        }

        return clientCache[callbacksId];
    }

    private static final int DEFAULT = 0;
    private static final int FEATURE_TIMELINE = 0b001;
    private static final int INSECURE_HTTP = 0b010;

    public static final Logger LOG = LoggerFactory.getLogger("OkHttpClientFactory");
}
