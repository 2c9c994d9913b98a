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

import sb.b0_2;
import sj.q_2;

public final class MediaSourceFactory {

    @SuppressWarnings("unused")
    public interface TvPlayerHost {

    }

    public static final Logger LOG = LoggerFactory.getLogger("MediaSourceFactory");

    public final Context context;
    public final TvPlayerHost host;

    public final qa.m_2 loadListener;
    public final LoadErrorHandlingPolicy loadPolicy = new LoadErrorHandlingPolicy();

    public boolean enabled = false;

    public MediaSourceFactory(IptvTvInputService service, PlayerListener delayListener, qa.j_2 loadListener, PlayerListener host) {
        super();
        this.context = service;
        this.loadListener = loadListener;
        this.host = host;

        // Retries scheduled by the load policy are reported to this listener.
        this.loadPolicy.delayListener = delayListener;
    }

    /**
     * Splits headers embedded in the URL from the URL itself. If parsing returns null, the URL and
     * the default headers are kept. A bad URL becomes IllegalArgumentException. A null URL sets a
     * null URI.
     */
    public static void applyUrl(w8.t_2.a_2 builder, String url) {
        // attempt to extract http headers this url may possibly have
        q_2 headers = DefaultUrlConfig.DEFAULT_HEADERS;
        if (!cl.c_2.e(url)) {
            try {
                Pair result = UriUtils.parseUrlWithHeaders(url);
                if (result != null) {
                    url = (String) result.first;
                    headers = (q_2) result.second;
                }
            } catch (UriUtils.BadUrlException e) {
                throw new IllegalArgumentException(e);
            }
        }

        Uri nextUri = url == null ? null : Uri.parse(url);
        builder.i = nextUri;


        b0_2 configHeaders = DefaultUrlConfig.toHeaderMap(headers);
        // An empty header map becomes the shared empty map. Otherwise a copy is wrapped as
        // unmodifiable, so later changes to configHeaders do not reach the builder.
        builder.j = (configHeaders == null || configHeaders.isEmpty())
            ? Collections.emptyMap()
            : Collections.unmodifiableMap(new HashMap<>(configHeaders));
    }

    public final void setSourceUri(Uri playUri) {
        // The constructor takes a PlayerListener host, so this cast holds for instances built
        // there.
        PlayerListener listener = (PlayerListener) host;
        listener.player.sourceUri = playUri;
    }
}
