package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import by.rennelor.iptv4atv.ui.setup.PlaylistConfigureFragment;

/**
 * Receives the error of the channel types query. Handled by PlaylistConfigureCallback in mode 3.
 */
public final class TypesRetrieveErrorCallback implements Consumer {

    public final PlaylistConfigureCallback delegate;

    public TypesRetrieveErrorCallback(PlaylistConfigureFragment fragment) {
        this.delegate = new PlaylistConfigureCallback(fragment, 3);
    }

    @Override
    public void accept(Object value) throws Throwable {
        delegate.accept(value);
    }
}
