package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Receives the channel types of the installed channels. Handled by PlaylistConfigureCallback in mode 2.
 */
public final class TypesRetrieveCallback implements Consumer {

    public final PlaylistConfigureCallback delegate;

    public TypesRetrieveCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 2);
    }

    @Override
    public void accept(Object value) throws Throwable {
        delegate.accept(value);
    }
}
