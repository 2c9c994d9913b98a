/*
 * Maps main-menu action ids to leanback view types, so that the five help entries share one layout
 * and the report entry gets its own. Every other action, including the header that has no id,
 * falls back to the view type of the inherited stylist.
 */
package by.rennelor.iptv4atv.ui.main;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class ActionPresenter extends EditingGuidedActionsStylist {

    @Override
    public final int getItemViewType(GuidedAction action) {
        final long actionId = action.getId();

        if (actionId == MainMenuFragment.ACTION_WHATS_NEW
                || actionId == MainMenuFragment.ACTION_FAQ
                || actionId == MainMenuFragment.ACTION_LIVE_CHANNELS
                || actionId == MainMenuFragment.ACTION_OPEN_SOURCE
                || actionId == MainMenuFragment.ACTION_PRIVACY_POLICY) {
            // view type shared by the help entries
            return 101;
        } else if (actionId == MainMenuFragment.ACTION_REPORT_PROBLEM) {
            // separate view type for the report entry
            return 103;
        } else {
            return super.getItemViewType(action);
        }
    }
}
