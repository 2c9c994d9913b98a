/*
 * Builds DASH media sources for BaseSourceFactory.createMediaSource, which calls createFactory
 * once per item and then adds the DRM session manager and the event listener to the result.
 */
package app.source;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.base.Predicate;

public final class DashSourceFactory extends BaseSourceFactory {

    public DashSourceFactory(Context context, MediaSourceConfig config, @Nullable MediaSourceEventListener eventListener,
                             @Nullable TransferListener transferListener, @Nullable Predicate<String> contentTypePredicate) {
        super(context, config, eventListener, transferListener, contentTypePredicate);
    }

    /**
     * Only the chunk loads get the transfer listener, so manifest loads stay out of the bandwidth
     * estimate.
     */
    @Override
    public final MediaSource.Factory createFactory() {
        // The chunk factory is the only one built with forPlayback true, so the content type
        // predicate is also applied only to chunk loads. Both factories share the config's headers
        // and User-Agent.
        return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(createHttpFactory(true)), createHttpFactory(false));
    }
}
