/*
 * Compares guided actions for list diffing, treating two items as the same exactly when their
 * contents match. Contents match only if the base comparison passes and neither action has a
 * sub-action list.
 */
package app.leanback;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionDiffCallback;

import java.util.List;

public final class RowDiffCallback extends GuidedActionDiffCallback {

    @Override
    public final boolean areItemsTheSame(GuidedAction oldOwner, GuidedAction newItem) {
        return areContentsTheSame(oldOwner, newItem);
    }

    @Override
    public final boolean areContentsTheSame(GuidedAction oldItem, GuidedAction newItem) {
        if (!super.areContentsTheSame(oldItem, newItem)) {
            return false;
        }
        final List<GuidedAction> oldSubActions = oldItem.getSubActions();
        final List<GuidedAction> newSubActions = newItem.getSubActions();
        // Both lists null gives true, one null gives false, and both non-null gives false even
        // when the lists are equal.
        return !(oldSubActions != null && newSubActions != null)
                && (oldSubActions == null && newSubActions == null);
    }
}
