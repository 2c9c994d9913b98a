/*
 * Holds what the player's media sources are built with: a LoadErrorHandlingPolicy owned per
 * factory, and the bandwidth meter used as both load and transfer listener. It also holds flags
 * for enabling and for HTTP debug logging. The constructor points the policy's retry listener at
 * the given PlayerListener. A static helper turns a license URL, possibly carrying HTTP headers,
 * into the DRM license URI and request headers on a MediaItem.Builder. setSourceUri is the sink
 * LoadCompletionListener calls to record each transfer's URI on the host player.
 */
package app.playback3;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.uri.UriUtils;
import app.playback.PlayerListener;
import urlconfig.DefaultUrlConfig;

import java.util.Collections;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.TransferListener;

import com.google.common.collect.ImmutableMap;

import okhttp3.Headers;

import org.apache.commons.lang3.StringUtils;

public final class MediaSourceFactory {

    @SuppressWarnings("unused")
    public interface TvPlayerHost {

    }

    public static final Logger LOG = LoggerFactory.getLogger("MediaSourceFactory");

    public final Context context;
    /**
     * setSourceUri casts this to PlayerListener, so it must be one; the constructor only accepts
     * that type.
     */
    public final TvPlayerHost host;

    /**
     * The same meter instance as transferListener.
     */
    public final TransferListener loadListener;
    public final LoadErrorHandlingPolicy loadPolicy = new LoadErrorHandlingPolicy();

    public boolean enabled = false;

    /**
     * Turned on by some playback errors; the next source config copies it.
     */
    public boolean httpDebugLogging = false;

    /**
     * Load events of the built sources; null when nothing listens to them.
     */
    public MediaSourceEventListener sourceEventListener;

    /**
     * Transfers of the built sources; the bandwidth meter.
     */
    public final TransferListener transferListener;

    public MediaSourceFactory(IptvTvInputService service, PlayerListener delayListener, DefaultBandwidthMeter loadListener, PlayerListener host) {
        super();
        // The service is stored as the Context.
        this.context = service;
        this.loadListener = loadListener;
        this.transferListener = loadListener;
        this.host = host;

        // The policy is created at field initialization, before this body runs, so the listener is
        // attached afterwards.
        this.loadPolicy.delayListener = delayListener;
    }

    public static void setLicenseUrl(MediaItem.Builder builder, String url) {
        // attempt to extract http headers this url may possibly have
        Headers headers = DefaultUrlConfig.DEFAULT_HEADERS;
        if (!StringUtils.isEmpty(url)) {
            try {
                Pair result = UriUtils.parseUrlWithHeaders(url);
                if (result != null) {
                    url = (String) result.first;
                    headers = (Headers) result.second;
                }
            } catch (UriUtils.BadUrlException e) {
                // Wraps the checked exception, so a malformed license URL stops the builder setup.
                throw new IllegalArgumentException(e);
            }
        }

        // A null URL clears any license URI on the builder.
        Uri nextUri = url == null ? null : Uri.parse(url);
        builder.setDrmLicenseUri(nextUri);


        // A null or empty header map gives an empty map; otherwise an unmodifiable copy is passed
        // on.
        ImmutableMap configHeaders = DefaultUrlConfig.toHeaderMap(headers);
        builder.setDrmLicenseRequestHeaders((configHeaders == null || configHeaders.isEmpty())
            ? Collections.emptyMap()
            : Collections.unmodifiableMap(new HashMap<>(configHeaders)));
    }

    public final void setSourceUri(Uri playUri) {
        PlayerListener listener = (PlayerListener) host;
        // Overwritten on every transfer, so the player keeps the URI of the most recent transfer
        // to initialize.
        listener.player.uri = playUri;
    }
}
