package app.source;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the media source factories, one for each stream type. It builds the HTTP data sources
 * from the source config and the DRM session manager from the media item.
 */
public abstract class BaseSourceFactory {

    public static final Logger LOG = LoggerFactory.getLogger("SourceFactory");

    public static final String DEFAULT_USER_AGENT = "SolteDor";

    public final Context context;
    public final MediaSourceConfig config;
    @Nullable
    public final MediaSourceEventListener eventListener;
    @Nullable
    public final TransferListener transferListener;
    @Nullable
    public final Predicate<String> contentTypePredicate;

    /**
     * Key id of a ClearKey license given as a key set, set by the caller before
     * createMediaSource. Null for other licenses.
     */
    @Nullable
    public String keyId;

    public BaseSourceFactory(Context context, MediaSourceConfig config, @Nullable MediaSourceEventListener eventListener,
                             @Nullable TransferListener transferListener, @Nullable Predicate<String> contentTypePredicate) {
        this.context = context;
        this.config = config;
        this.eventListener = eventListener;
        this.transferListener = transferListener;
        this.contentTypePredicate = contentTypePredicate;
    }

    public abstract MediaSource.Factory createFactory();

    /**
     * Builds the source of the item with the DRM of the item, and hands the source events to the
     * event listener.
     */
    public final MediaSource createMediaSource(MediaItem item) {
        item = prepareItem(item);
        MediaSource.Factory factory = createFactory();
        MediaItem.DrmConfiguration drm = item.localConfiguration == null ? null : item.localConfiguration.drmConfiguration;
        if (drm != null) {
            DrmSessionManager drmSessionManager = createDrmSessionManager(drm);
            factory.setDrmSessionManagerProvider(mediaItem -> drmSessionManager);
        }
        MediaSource source = factory.createMediaSource(item);
        if (eventListener != null) {
            source.addEventListener(Util.createHandlerForCurrentOrMainLooper(), eventListener);
        }
        return source;
    }

    /**
     * Lets a factory change the item, for example its url, before the source is built.
     */
    public MediaItem prepareItem(MediaItem item) {
        return item;
    }

    /**
     * A key set id on the item is a local ClearKey response and is answered locally; otherwise the
     * license server of the item is asked, with the item's license headers.
     */
    public final DrmSessionManager createDrmSessionManager(MediaItem.DrmConfiguration drm) {
        DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder()
                .setUuidAndExoMediaDrmProvider(drm.scheme, FrameworkMediaDrm.DEFAULT_PROVIDER);
        byte[] keySet = drm.getKeySetId();
        if (keySet != null) {
            LOG.debug("Local license, kid: {}", keyId);
            return builder.build(new LocalMediaDrmCallback(keySet));
        }
        String licenseUri = drm.licenseUri == null ? null : drm.licenseUri.toString();
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(licenseUri, createHttpFactory(false));
        for (java.util.Map.Entry<String, String> header : drm.licenseRequestHeaders.entrySet()) {
            callback.setKeyRequestProperty(header.getKey(), header.getValue());
        }
        return builder.build(callback);
    }

    /**
     * forPlayback attaches the transfer listener, so only stream loads reach the bandwidth meter.
     * The User-Agent falls back to the app's default agent when the config has none.
     */
    public final HttpDataSource.Factory createHttpFactory(boolean forPlayback) {
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();
        String userAgent = config.userAgent;
        factory.setUserAgent(TextUtils.isEmpty(userAgent) ? Util.getUserAgent(context, DEFAULT_USER_AGENT) : userAgent);
        factory.setDefaultRequestProperties(config.headers);
        factory.setAllowCrossProtocolRedirects(true);
        if (forPlayback) {
            factory.setTransferListener(transferListener);
            factory.setContentTypePredicate(contentTypePredicate);
        }
        return factory;
    }
}
