package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Result of the channel groups screen, which returns the whole playlist settings. Handled by PlaylistConfigureCallback in mode 4.
 */
public final class PlaylistSettingsCallback implements FragmentResultListener {

    public final PlaylistConfigureCallback delegate;

    public PlaylistSettingsCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 4);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        delegate.onFragmentResult(requestKey, result);
    }
}
