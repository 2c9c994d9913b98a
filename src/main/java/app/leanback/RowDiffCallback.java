package app.leanback;

import androidx.leanback.widget.j_2;
import androidx.leanback.widget.n_2;

import java.util.List;

public final class RowDiffCallback extends n_2 {

    @Override
    public final boolean t(j_2 oldOwner, j_2 newItem) {
        return x0(oldOwner, newItem);
    }

    @Override
    public final boolean x0(j_2 oldItem, j_2 newItem) {
        // If the base check fails, the sub-actions are never compared.
        if (!super.x0(oldItem, newItem)) {
            return false;
        }
        final List<j_2> oldSubActions = oldItem.p;
        final List<j_2> newSubActions = newItem.p;
        // Evaluates to true only when both items have no sub-actions. Any sub-action list on
        // either side makes them differ.
        return !(oldSubActions != null && newSubActions != null)
                && (oldSubActions == null && newSubActions == null);
    }
}
