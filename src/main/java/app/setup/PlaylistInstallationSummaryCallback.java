/*
 * Feeds purchase data into PlaylistInstallationSummaryFragment and then refreshes its actions.
 * Mode 0 takes a triple of purchase state, user account and purchase history. Any other mode takes
 * the purchase state alone and keeps the other two fields as they were.
 */
package app.setup;

import io.reactivex.rxjava3.functions.Consumer;

import app.account.model.AbstractUserAccountView;

import by.rennelor.iptv4atv.ui.setup.PlaylistInstallationSummaryFragment;

import java.util.List;

public final class PlaylistInstallationSummaryCallback implements Consumer {

    // selects which value this callback handles
    public final int mode;

    public final PlaylistInstallationSummaryFragment fragment;

    public PlaylistInstallationSummaryCallback(PlaylistInstallationSummaryFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object data) {
        switch (mode) {
            case 0: {
                kotlin.Triple values = (kotlin.Triple) data;

                // The parts are cast without checks, so the source must supply exactly these types
                // in first, second and third.
                fragment.purchaseState = (Integer) values.getFirst();
                fragment.userAccount = (AbstractUserAccountView) values.getSecond();
                fragment.purchaseHistory = (List) values.getThird();

                // All fields are assigned before refreshActions and updateActions, so both calls
                // see one consistent set of values.
                fragment.refreshActions();
                fragment.updateActions();
                return;
            }
            default: {
                // A value that is not an Integer fails this cast with ClassCastException.
                fragment.purchaseState = (Integer) data;

                fragment.refreshActions();
                fragment.updateActions();
                return;
            }
        }
    }
}
