package app.source;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Locale;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.common.base.Preconditions;

/**
 * udp and rtp streams. With a udpxy proxy the stream is fetched over HTTP through the proxy,
 * otherwise it is read from the socket.
 */
public final class UdpSourceFactory extends BaseSourceFactory {

    public UdpSourceFactory(Context context, MediaSourceConfig config, @Nullable MediaSourceEventListener eventListener,
                            @Nullable TransferListener transferListener) {
        super(context, config, eventListener, transferListener, null);
    }

    @Override
    public final MediaItem prepareItem(MediaItem item) {
        if (config.udpxyUri == null || item.localConfiguration == null) {
            return item;
        }
        Uri proxied = rewriteUdpUri(item.localConfiguration.uri, config.udpxyUri);
        LOG.debug("Stream goes through udpxy: {}", config.udpxyUri);
        return item.buildUpon().setUri(proxied).build();
    }

    @Override
    public final MediaSource.Factory createFactory() {
        DataSource.Factory dataSourceFactory;
        if (config.udpxyUri != null) {
            dataSourceFactory = createHttpFactory(true);
        } else {
            dataSourceFactory = () -> {
                UdpDataSource dataSource = new UdpDataSource();
                if (transferListener != null) {
                    dataSource.addTransferListener(transferListener);
                }
                return dataSource;
            };
        }
        return ProgressiveSourceFactory.createProgressiveFactory(config, dataSourceFactory);
    }

    /**
     * Only udp and rtp schemes are accepted. The stream address goes to the proxy as the path
     * /scheme/host:port; the proxy's own path is replaced, its scheme, authority and query kept.
     */
    public static Uri rewriteUdpUri(Uri uri, Uri udpxyUri) {
        String scheme = uri.getScheme();
        Preconditions.checkArgument("udp".equalsIgnoreCase(scheme) || "rtp".equalsIgnoreCase(scheme),
                "Unsupported scheme: %s", scheme);
        String path = String.format(Locale.US, "/%s/%s:%d", scheme.toLowerCase(Locale.US), uri.getHost(), uri.getPort());
        return udpxyUri.buildUpon().encodedPath(path).build();
    }
}
