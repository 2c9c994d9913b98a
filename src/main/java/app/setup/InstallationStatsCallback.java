package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Keeps the stats of a finished installation until the screen can show them. Handled by PlaylistConfigureCallback in mode 0.
 */
public final class InstallationStatsCallback implements Consumer {

    public final PlaylistConfigureCallback delegate;

    public InstallationStatsCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 0);
    }

    @Override
    public void accept(Object value) throws Throwable {
        delegate.accept(value);
    }
}
