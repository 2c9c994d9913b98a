/*
 * Supplies ExoPlayer with HTTP data sources that all use one OkHttp client: each
 * createDataSourceInternal call builds a new OkHttpDataSource from that client, the null userAgent
 * and cookieHandler, and the default request properties handed in by the base factory, then adds
 * the transfer listener if one was given.
 */
package http;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Builds OkHttpDataSource instances. With this constructor, userAgent and cookieHandler are
 * always null.
 */
public final class HttpDataSourceFactory extends HttpDataSource.BaseFactory {

    public final Call.Factory sourceFactory;

    public final String userAgent;
    public final CacheControl cookieHandler;
    /**
     * May be null; when it is, created sources get no listener added.
     */
    public final TransferListener transferListener;

    public HttpDataSourceFactory(OkHttpClient sourceFactory,
                                 TransferListener listener) {
        this.sourceFactory = sourceFactory;
        this.userAgent = null;
        this.transferListener = listener;
        this.cookieHandler = null;
    }

    @Override
    public final HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // A new instance per call, so separate sources share only the client and the passed
        // properties.
        OkHttpDataSource httpDataSource =
                new OkHttpDataSource(sourceFactory, userAgent, cookieHandler, defaultRequestProperties);
        if (transferListener != null) {
            httpDataSource.addTransferListener(transferListener);
        }
        return httpDataSource;
    }
}
