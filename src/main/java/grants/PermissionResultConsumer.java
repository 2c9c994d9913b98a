package grants;

import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Kind 2 logs the storage permission result (a Boolean) of a playlist file check.
 */
public final class PermissionResultConsumer implements Consumer {

    public final PlaylistSelectorFragment fragment;
    public final int kind;

    public PermissionResultConsumer(PlaylistSelectorFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object granted) {
        PlaylistSelectorFragment.LOG.debug("Storage permission granted: {}", granted);
    }
}
