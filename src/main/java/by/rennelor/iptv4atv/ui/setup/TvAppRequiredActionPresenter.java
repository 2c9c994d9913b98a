/*
 * Gives the two actions of TvAppRequiredFragment their own item view type, 101, and leaves every
 * other action to the parent stylist.
 */
package by.rennelor.iptv4atv.ui.setup;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class TvAppRequiredActionPresenter extends EditingGuidedActionsStylist {

    @Override
    public final int getItemViewType(GuidedAction action) {
        long id = action.getId();
        if (id != TvAppRequiredFragment.ACTION_LIVE_CHANNELS && id != TvAppRequiredFragment.ACTION_FAQ) {
            return super.getItemViewType(action);
        }
        // both setup actions share one view type
        return 101;
    }
}
