/*
 * Builds ExoPlayer SmoothStreaming factories. createFactory makes two HTTP data source factories
 * from the base class: the one built with true backs a DefaultSsChunkSource factory for media
 * chunks, and the one built with false loads the manifest.
 */
package app.source;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.base.Predicate;

public final class SsSourceFactory extends BaseSourceFactory {

    public SsSourceFactory(Context context, MediaSourceConfig config, @Nullable MediaSourceEventListener eventListener,
                           @Nullable TransferListener transferListener, @Nullable Predicate<String> contentTypePredicate) {
        super(context, config, eventListener, transferListener, contentTypePredicate);
    }

    /**
     * Only the chunk loads get the transfer listener, as for DASH.
     */
    @Override
    public final MediaSource.Factory createFactory() {
        // Each createHttpFactory call yields a separate factory, so the flag can differ between
        // the chunk path and the manifest path.
        return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(createHttpFactory(true)), createHttpFactory(false));
    }
}
