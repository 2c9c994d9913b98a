/*
 * Extends the editing stylist so that actions with SetupLandingFragment.HEADER_ID, the block
 * titles, get view type 105 while other actions keep their inherited type.
 */
package by.rennelor.iptv4atv.ui.setup;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class SetupLandingStylist extends EditingGuidedActionsStylist {

    // block titles use their own view type
    @Override
    public final int getItemViewType(GuidedAction action) {
        return (action.getId() == SetupLandingFragment.HEADER_ID)
                ? 105
                : super.getItemViewType(action);
    }
}
