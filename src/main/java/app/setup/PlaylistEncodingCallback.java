/*
 * Passes each result of the playlist encoding screen, with its request key, unchanged to a
 * PlaylistConfigureCallback built for the fragment in mode 2, where all the handling happens.
 */
package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Result of the playlist encoding screen. Handled by PlaylistConfigureCallback in mode 2.
 */
public final class PlaylistEncodingCallback implements FragmentResultListener {

    public final PlaylistConfigureCallback delegate;

    public PlaylistEncodingCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 2);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        delegate.onFragmentResult(requestKey, result);
    }
}
