package by.rennelor.iptv4atv.ui;

import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import by.rennelor.soltedor.R;

import checks.Assertions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import qi.p_2;
import qi.q_2;

public class BaseGuidedActionsStylist extends GuidedActionsStylist {
    public static final Logger LOG = LoggerFactory.getLogger("BaseGuidedActionsStylist");
    public static final p_2.b_2 itemLayouts;
    /**
     * Holds exactly the view holders currently in edit mode. BaseFragment.findViewHolder searches
     * only this set.
     */
    public final q.d<GuidedActionsStylist.ViewHolder> viewHolders = new q.d<>();
    public EditingHost host;

    private static final int SOLID_ROW = 100;

    @Override
    public final void j(GuidedActionsStylist.ViewHolder vh, boolean editing, boolean withTransition) {
        GuidedAction action = vh.C;
        final Long id = action.b;
        LOG.trace("onEditingModeChange: {} for id:{}", editing, id);

        super.j(vh, editing, withTransition);

        // After super.j, the holder's J state must match the requested mode.
        Assertions.checkState((vh.J != 0) == editing);

        if (editing) {
            // Registering the same holder twice, or removing one that was never registered, fails
            // the check.
            Assertions.check("ViewHolder was registered for editing already", viewHolders.add(vh));
            // A non-null host must be a BaseFragment. Replacing an existing snapshot is logged,
            // not rejected.
            if (host != null && ((BaseFragment) host).fallbacks.put(action, new BaseFragment.EditSnapshot(action)) != null) {
                BaseFragment.LOG.warn("Existing fallback for {} was replaced with new one", action);
            }
        } else {
            Assertions.check("ViewHolder was not registered for editing", viewHolders.remove(vh));
        }
    }

    @Override
    public int k(int viewType) {
        int layout = itemLayouts.get(viewType);
        // Any value other than itemLayouts.c() is taken as a custom layout. Otherwise the
        // superclass picks the layout.
        if (layout != itemLayouts.c()) {
            return layout;
        }

        return super.k(viewType);
    }

    @Override
    public int c(GuidedAction action) {
        // the action with id 1 is shown as a divider
        if (action.b == 1L) {
            return SOLID_ROW;
        }
        return super.c(action);
    }

    @Override
    public final void h() {
        super.h();

        // Clearing here drops every registration, so findViewHolder returns null for all actions
        // afterwards.
        viewHolders.clear();
    }

    static {
        // view type -> layout
        q_2 itemLayoutsBuilder = new q_2();

        // Maps custom view types 100 to 105 to layouts. In this class only SOLID_ROW is returned
        // by c.
        itemLayoutsBuilder.j(SOLID_ROW, R.layout.guidedactions_divider);
        itemLayoutsBuilder.j(102, R.layout.guidedactions_openinwebview_item_no_shift);
        itemLayoutsBuilder.j(101, R.layout.guidedactions_openinwebview_item);
        itemLayoutsBuilder.j(103, R.layout.guidedactions_no_logo_padded_item);
        itemLayoutsBuilder.j(104, R.layout.guidedactions_description_only);
        itemLayoutsBuilder.j(105, R.layout.guidedactions_block_title);
        itemLayouts = new p_2.b_2(itemLayoutsBuilder);
    }

    public interface EditingHost {}
}
