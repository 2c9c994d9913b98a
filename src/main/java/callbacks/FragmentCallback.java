package callbacks;

import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer;

import io.reactivex.rxjava3.functions.Action;

/**
 * Completion callbacks of the context menu, picked by kind: 13 runs when the current channel query
 * ends without a channel, which happens when the menu is destroyed before it starts.
 */
public final class FragmentCallback implements Action {

    public final Object fragment;
    public final int kind;

    public FragmentCallback(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        ContextMenuFragmentContainer.LOG.debug("No current channel for {}", fragment);
    }
}
