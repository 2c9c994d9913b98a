/*
 * Passes each result of the logos settings screen, with its request key, unchanged to a
 * PlaylistConfigureCallback built for the fragment in mode 3, where all the handling happens.
 */
package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Result of the logos settings screen. Handled by PlaylistConfigureCallback in mode 3.
 */
public final class LogosSettingsCallback implements FragmentResultListener {

    public final PlaylistConfigureCallback delegate;

    public LogosSettingsCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 3);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        delegate.onFragmentResult(requestKey, result);
    }
}
