/*
 * Gives each guided action carrying the configure screen's section-title id its own view type,
 * 105; every other action keeps the view type inherited from the editing stylist.
 */
package by.rennelor.iptv4atv.ui.setup;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class PlaylistConfigureActionStylist extends EditingGuidedActionsStylist {
    @Override
    public int getItemViewType(@NonNull GuidedAction action) {
        if (action.getId() == PlaylistConfigureFragment.ACTION_SETTINGS_TITLE) {
            // section titles get their own view type
            return 105;
        }

        return super.getItemViewType(action);
    }
}
