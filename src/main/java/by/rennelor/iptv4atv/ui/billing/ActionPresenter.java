/*
 * Styles the billing screen's guided actions: the FAQ action, matched by its id, gets its own view
 * type 102, and every other action keeps the type the base stylist gives it.
 */
package by.rennelor.iptv4atv.ui.billing;

import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.ui.EditingGuidedActionsStylist;

public final class ActionPresenter extends EditingGuidedActionsStylist {

    @Override
    public final int getItemViewType(GuidedAction action) {
        if (action.getId() == BillingLandingFragment.ACTION_FAQ) {
            // separate view type for the FAQ action.
            return 102;
        }

        return super.getItemViewType(action);
    }
}
