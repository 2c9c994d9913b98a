package streams;

import android.net.Uri;

import app.files.StreamOpener;

import fileaccess.UriMasker;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens http, https and ftp uris with OkHttp. An answer other than 2xx fails with IOException.
 * The returned stream owns the response and closes it when closed.
 */
public final class RemoteStreamOpener implements StreamOpener<Uri> {

    public final OkHttpClient client;
    public final Logger logger;
    /**
     * Sent with every request when set (the playlist overview's cache policy); null sends none.
     */
    public final CacheControl cacheControl;

    public RemoteStreamOpener(OkHttpClient client, Logger logger) {
        this.client = client;
        this.logger = logger;
        this.cacheControl = null;
    }

    /**
     * The form SwitchFunction kind 18 builds: requests carry the given cache policy.
     */
    public RemoteStreamOpener(OkHttpClient client, CacheControl cacheControl) {
        this.client = client;
        this.logger = LoggerFactory.getLogger("RemoteStreamOpener");
        this.cacheControl = cacheControl;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        Request.Builder requestBuilder;
        try {
            requestBuilder = new Request.Builder().url(uri.toString());
        } catch (IllegalArgumentException e) {
            throw new IOException("Unsupported uri: " + UriMasker.maskUri(uri), e);
        }
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw new IOException("Connection failed: " + response.code() + " for " + UriMasker.maskUri(uri));
        }
        logger.debug("Opened {} ({})", UriMasker.maskUri(uri), response.code());
        return body.byteStream();
    }
}
