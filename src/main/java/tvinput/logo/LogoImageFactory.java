/*
 * Opens logo images over HTTP as input streams and remembers failures, so repeated requests for a
 * bad URL or an unreachable host fail at once with the cached exception. A call runs open, then
 * openWithHostCheck, which consults the host cache and can retry over plain http after an SSL
 * error. Next comes openWithErrorHandling, which consults the URL cache and records new failures,
 * and finally openStream, which performs the request. checkResponse runs inside the client as an
 * interceptor and rejects empty bodies and unwanted content types, and each stage reports counts
 * and durations to the shared PerfTrace.
 */
package tvinput.logo;

import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfig;
import by.rennelor.soltedor.R;
import by.rennelor.utils.network.http.EmptyResponseException;
import by.rennelor.utils.network.http.InvalidHttpResponseException;
import by.rennelor.utils.network.http.UnsupportedContentTypeException;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.net.MediaType;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import analytics.Analytics;

import app.files.StreamOpener;

import epg.FileExtensions;

import network.CachingDns;
import network.CallbackInterceptor;
import network.HttpClients;

import perf.PerfTracer.PerfTrace;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.helpers.LimitEntriesLogger;




public final class LogoImageFactory implements StreamOpener {

    public static final ImmutableSet<String> supportedContentTypes = FileExtensions.IMAGE_EXTENSIONS;
    public final Context context = Analytics.context();
    public final LimitEntriesLogger logger = new LimitEntriesLogger("LogoISFactory", 100);
    public final LogoConfig logoConfig;
    public final PerfTrace metrics;
    public final OkHttpClient httpClient;
    /**
     * The host cache holds at most 64 entries and the URL cache 256; LruCache evicts the least
     * recently used, so an evicted host or URL is tried over the network again.
     */
    public final LruCache<String, BlacklistEntry> blacklistedHosts = new LruCache<>(64);
    public final LruCache<Uri, IOException> blacklistedUrls = new LruCache<>(256);
    public final ImmutableList contentTypes;
    public final ImmutableList fallbackContentTypes;

    public LogoImageFactory(LogoConfig config, PerfTrace metrics) {
        this.logoConfig = config;

        this.metrics = metrics;
        logger.force().trace("Initializing with: {}", config);

        // contentTypes comes from the reject list and fallbackContentTypes from the whitelist;
        // checkResponse reads them in that pairing.
        contentTypes = buildContentTypeSet(config.getHttp().getRejectContentType());
        fallbackContentTypes = buildContentTypeSet(config.getHttp().getWhitelistContentType());

        OkHttpClient baseClient = Analytics.instance.component.getOkHttpClient();
        OkHttpClient.Builder httpClientRaw = baseClient.newBuilder();
        // This CachingDns is what finalize later casts httpClient.dns() back to.
        httpClientRaw.dns(new CachingDns());
        httpClientRaw.addInterceptor(new CallbackInterceptor(this::checkResponse));

        // Null timeouts keep the values inherited from the base client.
        Long httpReadTimeout = config.getHttp().getReadTimeoutMs();
        if (httpReadTimeout != null) {
            httpClientRaw.readTimeout(httpReadTimeout, TimeUnit.MILLISECONDS);
        }

        Long httpWriteTimeout = config.getHttp().getConnectTimeoutMs();
        if (httpWriteTimeout != null) {
            httpClientRaw.connectTimeout(httpWriteTimeout, TimeUnit.MILLISECONDS);
        }

        httpClient = httpClientRaw.build();
        logger.force().trace("Http client built with: {}", HttpClients.describe(httpClient));
    }

    public final ImmutableList buildContentTypeSet(ImmutableSet<String> mimeTypes) {
        ImmutableList.Builder contentTypeSet = ImmutableList.builderWithExpectedSize(mimeTypes.size());
        for (String type : mimeTypes) {
            try {
                contentTypeSet.add(MediaType.parse(type));
            } catch (Exception e) {
                // Entries that fail to parse are logged, reported and left out, so the list can be
                // shorter than the set.
                logger.force().error("Failed to parse ContentType: {}", type);
                Analytics.hub().notifyError(e);
            }
        }
        return contentTypeSet.build();
    }

    /**
     * Lets a failed response through to openStream, which reports its code. A successful one must
     * have a body, and a content type in the rejected list passes only when the whitelist holds it.
     */
    public final void checkResponse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            return;
        }
        ResponseBody body = response.body();
        // contentLength() of -1 means unknown length and passes; only an explicit 0 is treated as
        // empty.
        if (body == null || body.contentLength() == 0L) {
            throw new EmptyResponseException();
        }
        String header = response.header("Content-Type");
        if (header == null) {
            return;
        }
        MediaType type;
        try {
            // Parameters are dropped, so "text/html; charset=utf-8" is compared as text/html; an
            // unparsable header lets the response through.
            type = MediaType.parse(header).withoutParameters();
        } catch (IllegalArgumentException e) {
            return;
        }
        for (Object rejected : contentTypes) {
            if (type.is((MediaType) rejected)) {
                for (Object allowed : fallbackContentTypes) {
                    if (type.is((MediaType) allowed)) {
                        return;
                    }
                }
                throw new UnsupportedContentTypeException();
            }
        }
    }

    //region StreamOpener implementation.
    @Override
    public final InputStream open(Object input) throws IOException {

        Uri uri = (Uri) input;

        try {
            return openWithHostCheck(uri);
        } catch (IOException e) {

            // The simple class name minus "Exception" names the failure, e.g.
            // SocketTimeoutException becomes SocketTimeout, and an InvalidHttpResponseException
            // with code 404 becomes InvalidHttpResponse_404.
            String cause = e.getClass().getSimpleName().replace("Exception", "");

            if (e instanceof InvalidHttpResponseException) {
                int httpCode = ((InvalidHttpResponseException) e).code;
                cause = String.format(Locale.US, "%s_%d", cause, httpCode);
            }

            // The cause is formatted into the metric name, giving one counter per failure kind;
            // the exception is then rethrown unchanged.
            metrics.incrementMetric(context.getString(
                    R.string.fb_perf_playlist_install_logo_http_failed, cause
            ));

            throw e;
        }
    }
    //endregion

    public final InputStream openWithHostCheck(Uri uri) throws IOException {

        // mutation of @parameter
        Uri url = uri;

        String host = url.getHost();
        // The host cache applies only when Strings.isNullOrEmpty(host) is false; otherwise only the URL cache is
        // used.
        if (!Strings.isNullOrEmpty(host)) {

            BlacklistEntry blacklistEntry = blacklistedHosts.get(host);
            if (blacklistEntry != null) {
                // A false flag throws the cached exception without any request; a true flag sends
                // this request over plain http instead of https.
                if (!blacklistEntry.fromHost) {
                    metrics.incrementMetric(R.string.fb_perf_playlist_install_logo_http_cache_blacklisted_host);
                    throw blacklistEntry.cause;
                } else {
                    // use http
                    metrics.incrementMetric(R.string.fb_perf_playlist_install_logo_https_fallback);
                    url = url.buildUpon().scheme("http").build();
                }
            }
        }

        try {
            return openWithErrorHandling(url);
        } catch (SSLException sslException) {
            // By now openWithErrorHandling has already cached this host with fromHost false for
            // the SSLException. With fallback on, the http retry runs first, and for a URL with a
            // host only a successful retry replaces that entry with fromHost true; if the retry
            // throws, its exception propagates and the earlier entry stays.
            if (logoConfig.getHttp().isHttpsFallback()) {
                url = url.buildUpon().scheme("http").build();
                InputStream is = openWithErrorHandling(url);

                host = url.getHost();
                if (!Strings.isNullOrEmpty(host)) {
                    blacklistHost(host, sslException, true);
                } else {
                    blacklistUrl(url, sslException);
                }
                return is;
            } else {
                throw sslException;
            }
        }
    }

    public final InputStream openWithErrorHandling(Uri uri) throws IOException {
        {
            // URL keys include the scheme, so the http and https forms of one address are cached
            // apart.
            IOException error = blacklistedUrls.get(uri);
            if (error != null) {
                metrics.incrementMetric(R.string.fb_perf_playlist_install_logo_http_cache_blacklisted_url);
                throw error;
            }
        }

        IOException hostException;
        try {
            return openStream(uri);
        } catch (InvalidHttpResponseException | EmptyResponseException | UnsupportedContentTypeException e) {
            hostException = e;
            blacklistUrl(uri, hostException);
            throw hostException;

        } catch (UnknownHostException | SocketTimeoutException | SSLException e) {
            hostException = e;
            String host = uri.getHost();
            if (!Strings.isNullOrEmpty(host)) {
                blacklistHost(host, hostException, false);
            } else {
                blacklistUrl(uri, hostException);
            }
            throw hostException;
        }
    }

    public final void blacklistHost(String host, IOException e, boolean isHttp) {
        logger.warn("Blacklist host: {}. Reason: {}", host, e.getClass().getSimpleName());

        // A later put for the same host replaces the earlier entry; the metric records the cache
        // size after the put.
        blacklistedHosts.put(host, new BlacklistEntry(e, isHttp));
        long entries = blacklistedHosts.size();
        metrics.putMetric(R.string.fb_perf_playlist_install_logo_http_blacklisted_host, entries);
    }

    public final void blacklistUrl(Uri url, IOException e) {
        blacklistedUrls.put(url, e);
        long entries = blacklistedUrls.size();
        metrics.putMetric(R.string.fb_perf_playlist_install_logo_http_blacklisted_url, entries);
    }

    @SuppressWarnings("ConstantConditions")
    public final InputStream openStream(Uri uri) throws IOException {

        Request.Builder builder = new Request.Builder();
        try {
            builder = builder.url(uri.toString());
        } catch (IllegalArgumentException e) {
            // OkHttp rejects malformed or non-http(s) URLs with IllegalArgumentException; wrapping
            // it lets open count it under the cause IO.
            throw new IOException("Url is invalid", e);
        }

        for (Map.Entry<String, String> headerPair : logoConfig.getHttp().getRequestHeaders().entrySet()) {
            builder.addHeader(headerPair.getKey(), headerPair.getValue());
        }
        final Request request = builder.build();

        PerfTrace metrics = this.metrics;
        final long timeMs = metrics.now();
        final Response response;
        try {
            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
        } finally {
            // Duration is recorded in finally, so failed calls are timed too; the max with 0 keeps
            // a backwards clock step from giving a negative value.
            metrics.incrementMetric(
                    R.string.fb_perf_playlist_install_logo_http_duration_ms,
                    Math.max(0L, metrics.now() - timeMs)
            );
        }

        // Check response http code
        if (!response.isSuccessful()) {
            // No stream is handed out here, so the response is closed; checkResponse lets such
            // responses through so that this branch can report the code and message.
            response.close();
            throw new InvalidHttpResponseException(response.code(), response.message());
        }
        metrics.incrementMetric(R.string.fb_perf_playlist_install_logo_http_success);

        ResponseBody body = response.body();
        // The caller owns the returned stream; closing it releases the response.
        return body.source().inputStream();
    }

    @Override
    public final void finalize() throws Throwable {
        if (logger.force().isDebugEnabled()) {

            // Only logs cache statistics when debug logging is on; no cache is cleared.
            androidx.collection.LruCache<String, CachingDns.Entry> dns = ((CachingDns) httpClient.dns()).cache;

            logger.force().debug("Caching stats:\n  Dns: {} (entries: {})\n  Blacklisted Hosts: {} (entries: {})\n  Blacklisted urls: {} (entries: {})", dns, dns.size(), blacklistedHosts, blacklistedHosts.size(), blacklistedUrls, blacklistedUrls.size());
        }

        super.finalize();
    }

    public static final class BlacklistEntry {

        public final IOException cause;
        // true when the host failed over https only, so plain http may still be tried.
        public final boolean fromHost;

        public BlacklistEntry(IOException cause, boolean fromHost) {
            this.cause = cause;
            this.fromHost = fromHost;
        }
    }
}
