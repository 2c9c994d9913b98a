package by.rennelor.iptv4atv.ui;

import android.widget.TextView;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import by.rennelor.analytics.TrackedGuidedStepFragment;

import checks.Assertions;

import fileaccess.UriMasker;

import java.util.HashMap;
import java.util.List;

import app.leanback.RowDiffCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.UiTasks;

import com.google.common.collect.ImmutableList;

/**
 * Tracks editable actions and keeps a snapshot of each one's text while it is in edit mode, so a
 * cancelled edit can be restored.
 */
public class BaseFragment extends TrackedGuidedStepFragment implements BaseGuidedActionsStylist.EditingHost {
    public static final Logger LOG = LoggerFactory.getLogger("BaseFragment");

    /**
     * Rebuilt by K0 to hold only the actions whose j is 1 or 2. Only these are visited when edits
     * are finished.
     */
    public ImmutableList<GuidedAction> actions = ImmutableList.of();
    /**
     * Filled by BaseGuidedActionsStylist when a row enters edit mode. F0 and G0 remove the entry.
     */
    public final HashMap<GuidedAction, EditSnapshot> fallbacks = new HashMap<>(8);

    @Override
    public GuidedActionsStylist B0() {
        BaseGuidedActionsStylist baseStylist = new BaseGuidedActionsStylist();
        baseStylist.host = this;
        return baseStylist;
    }

    @Override
    public final void l(GuidedAction action) {
        // Every other editable action that is still in edit mode gets its edit finished. The
        // finish is posted through UiTasks rather than run inside this callback.
        for (GuidedAction other : actions) {
            if (action != other) {
                GuidedActionsStylist.ViewHolder vh = findViewHolder(other);
                if (vh != null) {
                    UiTasks.post(() -> finishEditingAction(vh), this, null);
                }
            }
        }
    }

    @Override
    public final void F0(GuidedAction action) {
        final boolean editLabel = action.j == 1;

        // The snapshot is removed here, so a second call for the same action finds nothing and
        // only logs.
        EditSnapshot fallback = fallbacks.remove(action);
        if (fallback == null) {
            LOG.warn("Unknown fallback for {}. Ignore.", action);
            return;
        }

        CharSequence oldDesc = editLabel ? fallback.title : fallback.description;
        CharSequence newDesc = editLabel ? action.h : action.i;

        // Null-aware inequality: revert when exactly one side is null or the contents differ. For
        // example, old "abc" and new "abcd" restores "abc".
        if (oldDesc == null && newDesc != null ||
            oldDesc != null && newDesc == null ||
            oldDesc != null && !oldDesc.toString().contentEquals(newDesc)) {

            LOG.debug("Editing was cancelled. Revert editable description to [{}]. Was: [{}].",
                      oldDesc != null ? UriMasker.maskUriString(oldDesc.toString()) : null,
                      newDesc != null ? UriMasker.maskUriString(newDesc.toString()) : null);

            if (editLabel) {
                action.h = oldDesc;
            } else {
                action.i = oldDesc;
            }

            z0(v0(action.b));
        }

        // flag 2 set: rebind the action's row
        if ((action.g & 2) == 2) {
            z0(v0(action.b));
        }
    }

    @Override
    public final long G0(GuidedAction action) {
        // Accepting the edit drops the snapshot, so a later F0 for this action logs and returns
        // without reverting.
        fallbacks.remove(action);

        // flag 2 set: rebind the action's row
        if ((action.g & 2) == 2) {
            z0(v0(action.b));
        }

        return getEditedActionResult(action);
    }

    public long getEditedActionResult(GuidedAction action) {
        return -2L;
    }

    @Override
    public final void K0(List<GuidedAction> actions) {
        ImmutableList.Builder<GuidedAction> editableActionsBuilder = new ImmutableList.Builder<>();
        for (GuidedAction action : actions) {
            if (action.j == 1 || action.j == 2) {
                editableActionsBuilder.c(action);
            }
        }

        this.actions = editableActionsBuilder.g();
        // The editable set is assigned before super.K0 runs with the new list.
        super.K0(actions);
    }

    public final GuidedAction createEditableAction() {
        GuidedAction.Builder builder = new GuidedAction.Builder(j0());
        // Id 1 makes BaseGuidedActionsStylist.c render this action as a divider row.
        builder.b = 1L;
        builder.h(false);
        builder.g(false);
        return builder.o();
    }

    public final void finishEditing() {
        for (GuidedAction action : actions) {
            GuidedActionsStylist.ViewHolder vh = findViewHolder(action);
            if (vh != null) {
                finishEditingAction(vh);
            }
        }
    }

    public final void finishEditingAction(GuidedActionsStylist.ViewHolder vh) {
        final GuidedAction action = vh.C;

        LOG.warn("{} editing for action {}", "Finish", action.b);

        // at first we acquire the editable text contents from view holders
        if (vh.J == 1) {
            copyEditedText(vh, vh.D);
        } else if (vh.J == 2) {
            copyEditedText(vh, vh.E);
        }

        // The edit is committed through G0, which drops the snapshot, before the row leaves edit
        // mode.
        G0(action);

        BaseGuidedActionsStylist fs = (BaseGuidedActionsStylist) g0;
        // The stylist is told to leave edit mode only when the row is still editing and fs.d() is
        // false.
        if (vh.J != 0 && !fs.d()) {
            fs.j(vh, false, true);
        }
    }

    public final GuidedActionsStylist.ViewHolder findViewHolder(GuidedAction action) {
        int pos = v0(action.b);
        Assertions.checkArgument(pos != -1, "Failed to find position for action: %d", action.b);

        // look the view holder up in the stylist's own registry
        GuidedActionsStylist stylist = g0;

        if (BaseGuidedActionsStylist.class.isAssignableFrom(stylist.getClass())) {
            // Only view holders currently in edit mode are registered, so null means the action is
            // not being edited.
            for (GuidedActionsStylist.ViewHolder vh : ((BaseGuidedActionsStylist) stylist).viewHolders) {
                if (vh.C == action) {
                    Assertions.checkState(vh.J != 0);
                    return vh;
                }
            }
        } else {
            Assertions.fail("BaseGuidedActionsStylist is required to apply workaround");
        }

        return null;
    }

    @Override
    public void a0() {
        super.a0();
        i0.n = new RowDiffCallback();
    }

    /**
     * Copies the edited text of the view into the action.
     */
    public static void copyEditedText(GuidedActionsStylist.ViewHolder vh, TextView v) {
        GuidedAction action = vh.C;

        // The text goes into whichever field is already non-null: i (else e) for E, and h (else d)
        // for D. Any other view leaves the action unchanged.
        if (v == vh.E) {
            if (action.i != null) {
                action.i = v.getText();
            } else {
                action.e = v.getText();
            }
        } else if (v == vh.D) {
            if (action.h != null) {
                action.h = v.getText();
            } else {
                action.d = v.getText();
            }
        }
    }

    /**
     * Holds h and i as they were when editing began. F0 compares against these values.
     */
    public static final class EditSnapshot {
        public final CharSequence title;
        public final CharSequence description;

        public EditSnapshot(GuidedAction action) {
            title = action.h;
            description = action.i;
        }
    }
}
