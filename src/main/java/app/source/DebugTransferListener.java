/*
 * Writes a debug line with the request uri when each transfer starts and again when it ends. It
 * ignores initialization and byte-count callbacks, so each transfer logs exactly two lines.
 */
package app.source;

import app.playback3.MediaSourceFactory;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Logs the start and end of each transfer of a source to the media source factory's log.
 */
public final class DebugTransferListener implements TransferListener {

    public final MediaSourceFactory factory;

    public DebugTransferListener(MediaSourceFactory factory) {
        this.factory = factory;
    }

    @Override
    public final void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public final void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        // The line goes to MediaSourceFactory's static logger, so it shows only when that logger's
        // debug level is enabled.
        MediaSourceFactory.LOG.debug("Transfer started: {}", dataSpec.uri);
    }

    /**
     * Byte counts are not logged; the start and end lines alone mark each transfer.
     */
    @Override
    public final void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
    }

    @Override
    public final void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        MediaSourceFactory.LOG.debug("Transfer ended: {}", dataSpec.uri);
    }
}
