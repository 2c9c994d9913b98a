/*
 * Gives the custom User-Agent row its own view type, 1000, and a description-only layout; every
 * other row uses EditingGuidedActionsStylist's types and layouts, so both overrides must use the
 * same number.
 */
package by.rennelor.iptv4atv.ui.settings;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;
import by.rennelor.soltedor.R;

public final class UserAgentActionPresenter extends EditingGuidedActionsStylist {

    // 1000 is the view type of the editable user agent row
    @Override
    public final int getItemViewType(GuidedAction action) {
        return action.getId() == SettingsUserAgentFragment.ACTION_ID_USER_AGENT
                ? 1000
                : super.getItemViewType(action);
    }

    @Override
    public final int onProvideItemLayoutId(int viewType) {
        return viewType == 1000
                ? R.layout.guidedactions_description_only_for_check
                : super.onProvideItemLayoutId(viewType);
    }
}
