/*
 * Builds HLS media sources for BaseSourceFactory, using one HTTP factory for both playlist and
 * segment loads.
 */
package app.source;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.base.Predicate;

public final class HlsSourceFactory extends BaseSourceFactory {

    public HlsSourceFactory(Context context, MediaSourceConfig config, @Nullable MediaSourceEventListener eventListener,
                            @Nullable TransferListener transferListener, @Nullable Predicate<String> contentTypePredicate) {
        super(context, config, eventListener, transferListener, contentTypePredicate);
    }

    @Override
    public final MediaSource.Factory createFactory() {
        // forPlayback is true here, so playlist loads also reach the transfer listener and the
        // content type predicate.
        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(createHttpFactory(true));
        // The TS flags from the settings go to the payload readers, and true lets CEA-608 captions
        // show even when the playlist does not declare them.
        factory.setExtractorFactory(new DefaultHlsExtractorFactory(config.tsFlags, true));
        return factory;
    }
}
