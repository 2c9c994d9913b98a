/*
 * Implements ExoPlayer's TransferListener so that each transfer reports its data spec's URI, at
 * initialization, to the owning MediaSourceFactory. That factory writes the URI onto its host
 * player. The start, byte-count and end callbacks do nothing.
 */
package app.playback3;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;


/**
 * Forwards the URI of a loaded data spec to the {@link MediaSourceFactory}.
 */
public final class LoadCompletionListener implements TransferListener {

    /**
     * Every initializing transfer calls into this factory, so it must not be null.
     */
    public final MediaSourceFactory owner;

    public LoadCompletionListener(MediaSourceFactory owner) {
        this.owner = owner;
    }

    @Override
    public final void onTransferEnd(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public final void onBytesTransferred(DataSource dataSource, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {

    }

    @Override
    public final void onTransferStart(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {

    }

    @Override
    public final void onTransferInitializing(DataSource dataSource, DataSpec dataSpec, boolean isNetwork) {
        // Read before the transfer opens.
        Uri playUri = dataSpec.uri;
        owner.setSourceUri(playUri);
    }
}
