/*
 * Gives rows whose id is LogosFragment.ACTION_LOGO_BLOCK a view type of their own; every other
 * action keeps the inherited type.
 */
package by.rennelor.iptv4atv.ui.setup;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class LogosGuidedActionsStylist extends EditingGuidedActionsStylist {

    @Override
    public int getItemViewType(GuidedAction action) {
        if (action.getId() == LogosFragment.ACTION_LOGO_BLOCK) {
            // Block titles get their own view type
            return 105;
        }

        return super.getItemViewType(action);
    }
}
