package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Result of the screen that adds an EPG resource. Handled by PlaylistConfigureCallback in mode 1.
 */
public final class EpgAddCallback implements FragmentResultListener {

    public final PlaylistConfigureCallback delegate;

    public EpgAddCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 1);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        delegate.onFragmentResult(requestKey, result);
    }
}
