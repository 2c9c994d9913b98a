package app.setup;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Result of the EPG resource settings screen: the resource at the index the request key ends with is changed or removed. Handled by PlaylistConfigureCallback in mode 0.
 */
public final class EpgSettingsCallback implements FragmentResultListener {

    public final PlaylistConfigureCallback delegate;

    public EpgSettingsCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 0);
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        delegate.onFragmentResult(requestKey, result);
    }
}
