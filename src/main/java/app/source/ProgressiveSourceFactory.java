/*
 * Builds ExoPlayer factories for progressive streams, which have no manifest. createFactory hands
 * an HTTP data source factory from the base class to the static createProgressiveFactory.
 * UdpSourceFactory also calls that helper, with its own data source factory, so both paths get the
 * same extractor setup from the config.
 */
package app.source;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.common.base.Predicate;

public final class ProgressiveSourceFactory extends BaseSourceFactory {

    public ProgressiveSourceFactory(Context context, MediaSourceConfig config, @Nullable MediaSourceEventListener eventListener,
                                    @Nullable TransferListener transferListener, @Nullable Predicate<String> contentTypePredicate) {
        super(context, config, eventListener, transferListener, contentTypePredicate);
    }

    @Override
    public final MediaSource.Factory createFactory() {
        // Passes true to createHttpFactory, the same flag SsSourceFactory gives its chunk loads.
        return createProgressiveFactory(config, createHttpFactory(true));
    }

    /**
     * A progressive stream has no manifest, so one data source serves every load.
     */
    public static ProgressiveMediaSource.Factory createProgressiveFactory(MediaSourceConfig config, DataSource.Factory dataSourceFactory) {
        DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();
        // The config's tsFlags reach only the MPEG-TS extractor; other container formats keep the
        // library defaults.
        extractors.setTsExtractorFlags(config.tsFlags);
        return new ProgressiveMediaSource.Factory(dataSourceFactory, extractors);
    }
}
