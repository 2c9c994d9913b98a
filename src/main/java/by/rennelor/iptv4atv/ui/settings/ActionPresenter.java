/*
 * Gives the volume-notifications header action in the UI settings screen its own view type, 104,
 * so it can be drawn apart from the other rows; every other action keeps the inherited type.
 */
package by.rennelor.iptv4atv.ui.settings;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class ActionPresenter extends EditingGuidedActionsStylist {

    private static final int CUSTOM_TYPE_VOLUME_NOTIFICATIONS_MODE = 104;

    @Override
    public int getItemViewType(GuidedAction action) {
        if (action.getId() == SettingsUiFragment.volumeHeaderActionId) {
            return CUSTOM_TYPE_VOLUME_NOTIFICATIONS_MODE;
        }

        return super.getItemViewType(action);
    }
}
