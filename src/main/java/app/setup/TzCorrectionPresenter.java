/*
 * Stylist that gives TzCorrectionAction rows their own view type, layout and holder with a picker
 * view. Binding copies the action's minutes into the picker, and when the activator view closes,
 * the picker's value is copied back to the action. All other actions get the standard
 * GuidedActionsStylist behavior.
 */
package app.setup;

import android.view.LayoutInflater;
import android.view.View;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import android.view.ViewGroup;

import by.rennelor.iptv4atv.ui.setup.TZCorrectionPicker;
import by.rennelor.soltedor.R;

public class TzCorrectionPresenter extends GuidedActionsStylist {

    @Override
    public int getItemViewType(GuidedAction action) {
        // View type 100 marks the picker row and must match the checks in the two methods below.
        return action instanceof TzCorrectionAction
                ? 100
                : super.getItemViewType(action);
    }

    @Override
    public GuidedActionsStylist.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        if (viewType == 100) {
            // The layout id comes from onProvideItemLayoutId, so both methods stay on the picker
            // layout for view type 100.
            return new TzCorrectionViewHolder(LayoutInflater
                    .from(recyclerView.getContext())
                    .inflate(onProvideItemLayoutId(viewType), recyclerView, false));
        }

        return super.onCreateViewHolder(recyclerView, viewType);
    }

    @Override
    public int onProvideItemLayoutId(int viewType) {
        return viewType == 100
                ? R.layout.guidedactions_tzcorrectionpicker_item
                : super.onProvideItemLayoutId(viewType);
    }

    @Override
    public void onBindViewHolder(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
        if (vh instanceof TzCorrectionViewHolder && action instanceof TzCorrectionAction) {
            // The picker is set before super binds the rest of the row, and holder.picker must be
            // a TZCorrectionPicker or the cast fails.
            TzCorrectionViewHolder holder = (TzCorrectionViewHolder) vh;
            TzCorrectionAction tzAction = (TzCorrectionAction) action;

            ((TZCorrectionPicker) (holder.picker)).setTZCorrectionMin(tzAction.tzCorrectionMin);
        }

        super.onBindViewHolder(vh, action);
    }

    @Override
    public boolean onUpdateActivatorView(GuidedActionsStylist.ViewHolder vh, GuidedAction action) {
        if (vh instanceof TzCorrectionViewHolder && action instanceof TzCorrectionAction) {
            TzCorrectionViewHolder holder = (TzCorrectionViewHolder) vh;
            TzCorrectionAction tzAction = (TzCorrectionAction) action;
            TZCorrectionPicker picker = (TZCorrectionPicker) holder.picker;

            // True is returned only when the picker value differs, and equal values fall through
            // to the default handling. For example, an action at 60 with the picker at 90 becomes
            // 90 and returns true.
            if (tzAction.tzCorrectionMin != picker.getTZCorrectionMin()) {
                tzAction.tzCorrectionMin = picker.getTZCorrectionMin();
                return true;
            }
        }

        return super.onUpdateActivatorView(vh, action);
    }

    public static final class TzCorrectionViewHolder extends GuidedActionsStylist.ViewHolder {

        public final View picker;

        public TzCorrectionViewHolder(View view) {
            // The false flag marks the holder as not belonging to a subaction row.
            super(view, false);
            // The picker is looked up under the activator item id, which the inflated layout has
            // to contain.
            picker = view.findViewById(R.id.guidedactions_activator_item);
        }
    }
}
