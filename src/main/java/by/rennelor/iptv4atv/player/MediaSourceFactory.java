/*
 * Turns a stream URI and the player settings into an ExoPlayer MediaSource. createMediaSource
 * first splits request headers out of the URL and settles the User-Agent, then uses
 * StreamTypes.detect to pick Smooth Streaming, DASH, HLS, progressive or UDP handling. Every
 * HTTP-based source gets its data sources from createDataSourceFactory, which picks OkHttp client
 * flags from the settings and the manifest or logging role. Instance state is shared across calls:
 * the bandwidth meter, the load error policy, and hlsDebugLogging, which affects only HLS sources
 * built after enableHlsDebugLogging is called.
 */
package by.rennelor.iptv4atv.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.check.Checks;
import app.core.exo.BandwidthLogger;
import app.core.exo.SplitHlsDataSourceFactory;
import app.core.http.HeaderCallFactory;
import app.core.log.UriLog;
import app.core.player.media.HttpClients;
import app.core.player.media.NetworkAddresses;
import app.core.player.media.StreamLoadErrorPolicy;
import app.core.player.media.UdpDataSourceFactory;
import app.core.player.media.settings.AdvancedSettings;
import app.core.player.media.settings.HttpSettings;
import app.core.player.media.settings.PlayerSettings;
import app.core.player.media.settings.PlayerSettingsData;
import app.core.player.media.settings.TsSettings;
import app.core.player.streams.StreamTypes;

import by.rennelor.uri.UriUtils;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Joiner;

import e.f.b.c.f0;
import e.f.b.c.j0;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Map;

import m.d0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MediaSourceFactory {
    public static final Logger logger = LoggerFactory.getLogger("MediaSourceFactory");

    /**
     * A StreamLoadErrorPolicy set on HLS, UDP and progressive sources; Smooth Streaming and DASH
     * sources keep the library's default policy.
     */
    public final LoadErrorHandlingPolicy extractorsFactory;
    public final Context context;
    /**
     * The bandwidth meter is attached as a transfer listener only to data sources built with
     * forVideo true, so manifest loads never feed it.
     */
    public final DefaultBandwidthMeter renderersFactory;
    public boolean hlsDebugLogging = false;
    public boolean tunnelingEnabled = false;

    public static i.d.q0.a_2<j0<InetSocketAddress>> dnsAddressesSubject() {
        return NetworkAddresses.INSTANCE.addresses;
    }

    public MediaSourceFactory(Context context) {
        extractorsFactory = new StreamLoadErrorPolicy();
        this.context = context;

        renderersFactory = new DefaultBandwidthMeter.Builder(context).build();

        // The bandwidth logger is attached only if debug logging is on when the object is built.
        // new Handler() binds to the calling thread's Looper, so the constructor needs a thread
        // that has one.
        if (logger.isDebugEnabled()) {
            renderersFactory.addEventListener(new Handler(), new BandwidthLogger());
        }
    }

    public void enableHlsDebugLogging() {
        hlsDebugLogging = true;
        logger.debug("Debug HTTP logging enabled for HLS");
    }

    public static final class UnsupportedStreamException extends Exception {

        /**
         * Holds the code returned by StreamTypes.detect for the stream that was rejected.
         */
        public final int streamType;

        public UnsupportedStreamException(int streamType, String message) {
            super(message);
            this.streamType = streamType;
        }
    }

    /**
     * Returns a source for the detected type, or throws UnsupportedStreamException for types it
     * cannot play. User-Agent priority: a User-Agent header embedded in the URL, then
     * forceUserAgent, then the default that createDataSourceFactory applies when both are empty.
     */
    @NonNull
    public MediaSource createMediaSource(
            @NonNull Uri uri, @NonNull PlayerSettings settings, @Nullable String forceUserAgent)

            throws UnsupportedStreamException, UriUtils.BadUrlException {

        logger.debug("Building media source for\n\turl: {}\n\tplayer settings: {}\n\tUser-Agent (forced): {}",
                UriLog.format(uri), settings, forceUserAgent);

        // When non-null, first is the URL actually played and second holds the headers taken from
        // it.
        Pair<String, f0<String, String>> parsedUrl = UriUtils.parseUrlRequest(uri.toString());

        o.a.a.c.h.a_2<Uri, String, f0<String, String>> updatedRequest = null;
        if (parsedUrl != null) {
            // 'User-Agent' from the headers replaces the forced one, the rest is passed as headers
            f0.a_2<String, String> headersBuilder = f0.a(parsedUrl.second.size());
            String resolvedUserAgent = forceUserAgent;

            // Names match case-insensitively and the last User-Agent header wins. For example,
            // forced "A" plus a header "user-agent: B" resolves to "B" and logs a warning; every
            // other header is kept.
            for (Map.Entry<String, String> header : parsedUrl.second.entrySet()) {
                if ("User-Agent".equalsIgnoreCase(header.getKey())) {
                    if (!TextUtils.isEmpty(resolvedUserAgent)) {
                        logger.warn(
                                "User-agent was overridden with value from headers. {} => {}",
                                resolvedUserAgent, header.getValue());
                    }
                    resolvedUserAgent = header.getValue();
                } else {
                    headersBuilder.a(header.getKey(), header.getValue());
                }
            }

            updatedRequest = new o.a.a.c.h.a_2<>(
                    Uri.parse(parsedUrl.first),
                    resolvedUserAgent,
                    headersBuilder.a());
        }

        final Uri streamUri;
        final Map<String, String> mergedHeaders;
        final String userAgent;

        // Without embedded headers the original URI and forced agent are used, and mergedHeaders
        // stays null.
        if (updatedRequest == null) {
            streamUri = uri;
            mergedHeaders = null;
            userAgent = forceUserAgent;
        } else {
            streamUri = updatedRequest.b;
            mergedHeaders = updatedRequest.d;
            userAgent = updatedRequest.c;

            logger.debug("Request info updated:\n\turl: {}\n\tUser-Agent (forced): {}\n\theaders: {}",
                    UriLog.format(streamUri), userAgent,
                    mergedHeaders != null
                            ? Joiner.on("\n\t").withKeyValueSeparator(": ").join(mergedHeaders)
                            : "null");
        }

        // Cases 0, 2 and 7 build progressive HTTP sources. Cases 5 and 6 are UDP streams; every
        // other code, including 6 with the proxy off, ends in the default branch and throws.
        int streamType = StreamTypes.detect(streamUri);
        switch (streamType) {
            case 0: {
                return createProgressiveSource(streamUri, settings, userAgent, mergedHeaders);
            }
            case 1: {
                logger.debug("Media stream: Smooth Streaming from {}", UriLog.format(streamUri));

                // Segment loads use the playback factory, which carries the bandwidth meter. The
                // manifest factory sets client flag 1 and has no meter.
                DataSource.Factory dataSrcFactoryForPlayback =
                        createDataSourceFactory(true, false, false, settings, userAgent, mergedHeaders);

                DefaultSsChunkSource.Factory transferListener =
                        new DefaultSsChunkSource.Factory(dataSrcFactoryForPlayback);

                DataSource.Factory dataSrcFactoryForManifest =
                        createDataSourceFactory(false, true, false, settings, userAgent, mergedHeaders);

                SsMediaSource.Factory factory =
                        new SsMediaSource.Factory(transferListener, dataSrcFactoryForManifest);

                return factory.createMediaSource(streamUri);
            }
            case 3: {
                logger.debug("Media stream: Mpeg Dash from {}", UriLog.format(streamUri));

                DataSource.Factory dataSrcFactoryForPlayback =
                        createDataSourceFactory(true, false, false, settings, userAgent, mergedHeaders);

                DefaultDashChunkSource.Factory transferListener =
                        new DefaultDashChunkSource.Factory(dataSrcFactoryForPlayback);

                DataSource.Factory dataSrcFactoryForManifest =
                        createDataSourceFactory(false, true, false, settings, userAgent, mergedHeaders);

                DashMediaSource.Factory factory =
                        new DashMediaSource.Factory(transferListener, dataSrcFactoryForManifest);

                return factory.createMediaSource(streamUri);
            }
            case 4: {
                logger.debug("Media stream: HLS from {}", UriLog.format(streamUri));

                DataSource.Factory dataSrcFactoryForPlayback =
                        createDataSourceFactory(true, false, false, settings, userAgent, mergedHeaders);

                // Only the HLS manifest factory can enable logging (flag 2), and only when
                // hlsDebugLogging was already true.
                DataSource.Factory dataSrcFactoryForManifest =
                        createDataSourceFactory(false, true, hlsDebugLogging, settings, userAgent, mergedHeaders);

                // SplitHlsDataSourceFactory receives the playback and manifest factories
                // separately so the two kinds of load keep their different client setups.
                SplitHlsDataSourceFactory playlistFactory =
                        new SplitHlsDataSourceFactory(dataSrcFactoryForPlayback, dataSrcFactoryForManifest);

                HlsMediaSource.Factory factory =
                        new HlsMediaSource.Factory(playlistFactory);

                // The TS flags from buildTrackFlags apply here the same way they do to progressive
                // and UDP extraction.
                DefaultHlsExtractorFactory manifestParserFactory =
                        new DefaultHlsExtractorFactory(
                                buildTrackFlags(settings),
                                true);

                factory.setExtractorFactory(manifestParserFactory);
                factory.setLoadErrorHandlingPolicy(extractorsFactory);

                return factory.createMediaSource(streamUri);
            }
            case 5: {
                // With the proxy on, the UDP address is rewritten to the proxy URI and played as
                // progressive HTTP; embedded headers are dropped (null), but userAgent still
                // applies.
                if (((PlayerSettingsData) settings).udpProxyEnabled) {
                    Uri newUri = rewriteUdpUri(streamUri, settings);
                    return createProgressiveSource(newUri, settings, userAgent, null);
                }
                logger.debug("Media stream: Progressive from {}", UriLog.format(streamUri));

                // Without the proxy, UdpDataSourceFactory reads the stream directly and gets this
                // factory as an argument; the meter and the HTTP client flags are not used here.
                UdpDataSourceFactory dataSrcFactory =
                        new UdpDataSourceFactory(this, true);

                DefaultExtractorsFactory extractorsProvider =
                        new DefaultExtractorsFactory();
                extractorsProvider.setTsExtractorFlags(buildTrackFlags(settings));

                ProgressiveMediaSource.Factory factory =
                        new ProgressiveMediaSource.Factory(dataSrcFactory, extractorsProvider);
                factory.setLoadErrorHandlingPolicy(extractorsFactory);

                return factory.createMediaSource(streamUri);
            }
            case 2:
            case 7: {
                return createProgressiveSource(streamUri, settings, userAgent, mergedHeaders);
            }
            case 6: {
                // Case 6 can only play through the proxy; with it off, execution falls into the
                // default branch and throws.
                if (((PlayerSettingsData) settings).udpProxyEnabled) {
                    Uri newUri = rewriteUdpUri(streamUri, settings);
                    return createProgressiveSource(newUri, settings, userAgent, null);
                }
            }
            // fall-through intentional
            default: {
                String errorMessage = "Unsupported stream type: " + StreamTypes.name(streamType);
                throw new UnsupportedStreamException(streamType, errorMessage);
            }
        }
    }

    /**
     * A single factory serves both roles here: forVideo and isManifest are both true, so it sets
     * client flag 1 and also feeds the bandwidth meter.
     */
    @NonNull
    public final MediaSource createProgressiveSource(
            @NonNull Uri streamUri, @NonNull PlayerSettings settings, @Nullable String forceUserAgent,
            @Nullable Map<String, String> mergedHeaders) {

        logger.debug("Media stream: Progressive from {}", UriLog.format(streamUri));

        DataSource.Factory dataSourceFactory =
                createDataSourceFactory(true, true, false, settings, forceUserAgent, mergedHeaders);

        DefaultExtractorsFactory extractorsProvider =
                new DefaultExtractorsFactory();
        extractorsProvider.setTsExtractorFlags(buildTrackFlags(settings));

        ProgressiveMediaSource.Factory factory =
                new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsProvider);
        factory.setLoadErrorHandlingPolicy(extractorsFactory);

        return factory.createMediaSource(streamUri);
    }

    @NonNull
    public final DataSource.Factory createDataSourceFactory(
            boolean forVideo, boolean isManifest, boolean enableLogging,
            @NonNull PlayerSettings settings, @Nullable String forceUserAgent,
            @Nullable Map<String, String> mergedHeaders) {

        // flags of the http client: 1 - manifest, 2 - logging, 4 - while the time limit is not reached
        int clientFlags = isManifest ? 1 : 0;
        // The same listener is given to both the OkHttp factory and the wrapping
        // DefaultDataSourceFactory.
        TransferListener transferListener = rendererFactoryFor(forVideo);
        if (enableLogging) {
            clientFlags |= 2;
        }

        // insecureUntilMs is a wall-clock deadline, and 0 turns the feature off. For example, with
        // a value one minute ahead, flag 4 is added, giving 5 for a manifest; once the deadline
        // passes, flag 4 is no longer added.
        long insecureUntilMs =
                ((HttpSettings) ((AdvancedSettings) ((PlayerSettingsData) settings).advanced).http).insecureUntilMs;
        d0 httpClient = HttpClients.create(
                insecureUntilMs != 0L && insecureUntilMs > System.currentTimeMillis()
                        ? clientFlags | 4
                        : clientFlags);

        // HeaderCallFactory gets the forced agent and the headers as they are, possibly null or
        // empty; the default agent below is only for the OkHttp factory.
        HeaderCallFactory callFactory = new HeaderCallFactory(httpClient, forceUserAgent, mergedHeaders);
        // An empty or null forced agent falls back to the default "SolteDor" agent string.
        String userAgent = TextUtils.isEmpty(forceUserAgent) ? Util.getUserAgent(context, "SolteDor") : forceUserAgent;

        OkHttpDataSourceFactory dataSourceFactory =
                new OkHttpDataSourceFactory(
                        callFactory,
                        userAgent,
                        rendererFactoryFor(forVideo),
                        null
                );

        // DefaultDataSourceFactory also handles local file, asset and content URIs and hands other
        // URIs, such as http(s), to the OkHttp factory.
        return new DefaultDataSourceFactory(
                context,
                transferListener,
                dataSourceFactory);
    }

    @Nullable
    public final TransferListener rendererFactoryFor(boolean isStream) {
        // For true it returns the shared meter; for false it returns null, meaning no bandwidth
        // listener.
        return isStream ? renderersFactory : null;
    }

    /**
     * Used for TS extraction in HLS, UDP and progressive sources. Both options on gives
     * FLAG_ALLOW_NON_IDR_KEYFRAMES | FLAG_DETECT_ACCESS_UNITS; both off gives 0, which leaves the
     * library defaults in place.
     */
    public final int buildTrackFlags(@NonNull PlayerSettings settings) {

        int flags = 0;

        if (((TsSettings) ((AdvancedSettings) ((PlayerSettingsData) settings).advanced).ts).allowNonIdrKeyframes) {
            flags |= DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES;
        }

        if (((TsSettings) ((AdvancedSettings) ((PlayerSettingsData) settings).advanced).ts).detectAccessUnits) {
            flags |= DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS;
        }

        return flags;
    }

    /**
     * Returns the input unchanged when the proxy is off or has no URI. A null or non-udp/rtp
     * scheme fails Checks.check before the address is formatted.
     */
    public static Uri rewriteUdpUri(@NonNull Uri uri, @NonNull PlayerSettings settings) {
        Uri dataUri = ((PlayerSettingsData) settings).udpProxyEnabled ? ((PlayerSettingsData) settings).udpProxyUri : null;
        if (dataUri == null) {
            return uri;
        }

        String scheme = uri.getScheme();
        Checks.check(
                "udp".equalsIgnoreCase(scheme) || "rtp".equalsIgnoreCase(scheme),
                "Unsupported scheme: %s", scheme);

        // the stream address goes to the proxy as path: /<scheme>/<host>:<port>
        String streamAddressPathAndQuery = String.format(Locale.US,
                "/%s/%s:%d", scheme.toLowerCase(), uri.getHost(), uri.getPort());

        // encodedPath replaces any path on the proxy URI, while its scheme, authority and query
        // stay as they are.
        return dataUri.buildUpon().encodedPath(streamAddressPathAndQuery).build();
    }
}
