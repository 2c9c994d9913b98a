package app.playback3;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.a_2;

import qa.h_2;
import qa.m_2;

/**
 * Forwards the URI of a loaded data spec to the {@link MediaSourceFactory}.
 */
public final class LoadCompletionListener implements m_2 {

    public final MediaSourceFactory owner;

    public LoadCompletionListener(MediaSourceFactory owner) {
        this.owner = owner;
    }

    @Override
    public final void b(a_2 dataSource, h_2 dataSpec, boolean isNetwork) {

    }

    @Override
    public final void a(a_2 dataSource, h_2 dataSpec, boolean isNetwork, int bytesTransferred) {

    }

    @Override
    public final void e(a_2 dataSource, h_2 dataSpec, boolean isNetwork) {

    }

    /**
     * Only this callback acts, and the others do nothing. Each call overwrites the owner's source
     * URI, so the last loaded data spec wins.
     */
    @Override
    public final void c(a_2 dataSource, h_2 dataSpec, boolean isNetwork) {
        Uri playUri = dataSpec.a;
        owner.setSourceUri(playUri);
    }
}
