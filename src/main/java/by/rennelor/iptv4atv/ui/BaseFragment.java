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
     * Rebuilt by setActions to hold only the actions with editable text. Only these are visited
     * when edits are finished.
     */
    public ImmutableList<GuidedAction> actions = ImmutableList.of();
    /**
     * Filled by BaseGuidedActionsStylist when a row enters edit mode. The edit callbacks drop it.
     */
    public final HashMap<GuidedAction, EditSnapshot> fallbacks = new HashMap<>(8);

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        BaseGuidedActionsStylist baseStylist = new BaseGuidedActionsStylist();
        baseStylist.host = this;
        return baseStylist;
    }

    @Override
    public final void onGuidedActionFocused(GuidedAction action) {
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
    public final void onGuidedActionEditCanceled(GuidedAction action) {
        final boolean editLabel = action.isEditable();

        // The snapshot is removed here, so a second call for the same action finds nothing and
        // only logs.
        EditSnapshot fallback = fallbacks.remove(action);
        if (fallback == null) {
            LOG.warn("Unknown fallback for {}. Ignore.", action);
            return;
        }

        CharSequence oldDesc = editLabel ? fallback.title : fallback.description;
        CharSequence newDesc = editLabel ? action.getEditTitle() : action.getEditDescription();

        // Null-aware inequality: revert when exactly one side is null or the contents differ. For
        // example, old "abc" and new "abcd" restores "abc".
        if (oldDesc == null && newDesc != null ||
            oldDesc != null && newDesc == null ||
            oldDesc != null && !oldDesc.toString().contentEquals(newDesc)) {

            LOG.debug("Editing was cancelled. Revert editable description to [{}]. Was: [{}].",
                      oldDesc != null ? UriMasker.maskUriString(oldDesc.toString()) : null,
                      newDesc != null ? UriMasker.maskUriString(newDesc.toString()) : null);

            if (editLabel) {
                action.setEditTitle(oldDesc);
            } else {
                action.setEditDescription(oldDesc);
            }

            notifyActionChanged(findActionPositionById(action.getId()));
        }

        // flag 2 set: rebind the action's row
        if (action.hasMultilineDescription()) {
            notifyActionChanged(findActionPositionById(action.getId()));
        }
    }

    @Override
    public final long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Accepting the edit drops the snapshot, so a later cancel for this action logs and returns
        // without reverting.
        fallbacks.remove(action);

        // flag 2 set: rebind the action's row
        if (action.hasMultilineDescription()) {
            notifyActionChanged(findActionPositionById(action.getId()));
        }

        return getEditedActionResult(action);
    }

    public long getEditedActionResult(GuidedAction action) {
        return -2L;
    }

    @Override
    public final void setActions(List<GuidedAction> actions) {
        ImmutableList.Builder<GuidedAction> editableActionsBuilder = new ImmutableList.Builder<>();
        for (GuidedAction action : actions) {
            if (action.hasTextEditable()) {
                editableActionsBuilder.add(action);
            }
        }

        this.actions = editableActionsBuilder.build();
        // The editable set is assigned before super.setActions runs with the new list.
        super.setActions(actions);
    }

    public final GuidedAction createEditableAction() {
        GuidedAction.Builder builder = new GuidedAction.Builder(requireContext());
        // Id 1 makes BaseGuidedActionsStylist.getItemViewType render this action as a divider row.
        builder.id(1L);
        builder.focusable(false);
        builder.enabled(false);
        return builder.build();
    }

    /** The divider row of createEditableAction, under the names the screens use. */
    public final GuidedAction createDividerAction() {
        return createEditableAction();
    }

    public final GuidedAction createCommonAction() {
        return createEditableAction();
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
        final GuidedAction action = vh.getAction();

        LOG.warn("{} editing for action {}", "Finish", action.getId());

        // at first we acquire the editable text contents from view holders
        if (vh.isInEditingTitle()) {
            copyEditedText(vh, vh.getTitleView());
        } else if (vh.isInEditingDescription()) {
            copyEditedText(vh, vh.getDescriptionView());
        }

        // The edit is committed through onGuidedActionEditedAndProceed, which drops the snapshot,
        // before the row leaves edit mode.
        onGuidedActionEditedAndProceed(action);

        BaseGuidedActionsStylist fs = (BaseGuidedActionsStylist) getGuidedActionsStylist();
        // The stylist is told to leave edit mode only when the row is still editing and no expand
        // transition runs.
        if (vh.isInEditing() && !fs.isInExpandTransition()) {
            fs.onEditingModeChange(vh, false, true);
        }
    }

    public final GuidedActionsStylist.ViewHolder findViewHolder(GuidedAction action) {
        int pos = findActionPositionById(action.getId());
        Assertions.checkArgument(pos != -1, "Failed to find position for action: %d", action.getId());

        // look the view holder up in the stylist's own registry
        GuidedActionsStylist stylist = getGuidedActionsStylist();

        if (BaseGuidedActionsStylist.class.isAssignableFrom(stylist.getClass())) {
            // Only view holders currently in edit mode are registered, so null means the action is
            // not being edited.
            for (GuidedActionsStylist.ViewHolder vh : ((BaseGuidedActionsStylist) stylist).viewHolders) {
                if (vh.getAction() == action) {
                    Assertions.checkState(vh.isInEditing());
                    return vh;
                }
            }
        } else {
            Assertions.fail("BaseGuidedActionsStylist is required to apply workaround");
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionsDiffCallback(new RowDiffCallback());
    }

    /**
     * Copies the edited text of the view into the action.
     */
    public static void copyEditedText(GuidedActionsStylist.ViewHolder vh, TextView v) {
        GuidedAction action = vh.getAction();

        // The text goes into whichever field is already non-null: edit description (else description)
        // for the description view, edit title (else title) for the title view. Others change nothing.
        if (v == vh.getDescriptionView()) {
            if (action.getEditDescription() != null) {
                action.setEditDescription(v.getText());
            } else {
                action.setDescription(v.getText());
            }
        } else if (v == vh.getTitleView()) {
            if (action.getEditTitle() != null) {
                action.setEditTitle(v.getText());
            } else {
                action.setTitle(v.getText());
            }
        }
    }

    /**
     * Holds the edit texts from when editing began. onGuidedActionEditCanceled compares to them.
     */
    public static final class EditSnapshot {
        public final CharSequence title;
        public final CharSequence description;

        public EditSnapshot(GuidedAction action) {
            title = action.getEditTitle();
            description = action.getEditDescription();
        }
    }
}
