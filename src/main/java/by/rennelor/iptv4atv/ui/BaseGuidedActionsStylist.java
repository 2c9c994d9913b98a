/*
 * Extends the leanback actions stylist in two ways: it tracks which row view holders are in edit
 * mode, and it maps custom view types to layouts. When a row enters edit mode, onEditingModeChange
 * registers its holder in viewHolders and, if a host is set, stores a snapshot of the action's
 * edit texts in that host's fallbacks map. Leaving edit mode unregisters the holder. The host must
 * be a BaseFragment, since it is cast to one. getItemViewType and onProvideItemLayoutId together
 * turn the action with id 1 into the divider layout.
 */
package by.rennelor.iptv4atv.ui;

import androidx.collection.ArraySet;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import by.rennelor.soltedor.R;

import checks.Assertions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntMaps;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

public class BaseGuidedActionsStylist extends GuidedActionsStylist {
    public static final Logger LOG = LoggerFactory.getLogger("BaseGuidedActionsStylist");
    public static final Int2IntMap itemLayouts;
    /**
     * Holds the holders currently in edit mode. BaseFragment.findViewHolder searches this set, and
     * onDestroyView empties it.
     */
    public final ArraySet<GuidedActionsStylist.ViewHolder> viewHolders = new ArraySet<>();
    public EditingHost host;

    private static final int SOLID_ROW = 100;

    @Override
    public final void onEditingModeChange(GuidedActionsStylist.ViewHolder vh, boolean editing, boolean withTransition) {
        GuidedAction action = vh.getAction();
        final Long id = action.getId();
        LOG.trace("onEditingModeChange: {} for id:{}", editing, id);

        // Super runs first so the holder's editing state reflects the new mode before the check
        // and the registration below.
        super.onEditingModeChange(vh, editing, withTransition);

        // After super.onEditingModeChange, the holder's editing state must match the requested mode.
        Assertions.checkState(vh.isInEditing() == editing);

        if (editing) {
            // ArraySet.add returns false for a holder already present, so a second enter-edit call
            // for the same holder fails this check.
            Assertions.check("ViewHolder was registered for editing already", viewHolders.add(vh));
            // put returns the previous snapshot; a non-null result means the action entered edit
            // mode again before a cancel or commit dropped its earlier snapshot.
            if (host != null && ((BaseFragment) host).fallbacks.put(action, new BaseFragment.EditSnapshot(action)) != null) {
                BaseFragment.LOG.warn("Existing fallback for {} was replaced with new one", action);
            }
        } else {
            Assertions.check("ViewHolder was not registered for editing", viewHolders.remove(vh));
        }
    }

    @Override
    public int onProvideItemLayoutId(int viewType) {
        // Types with no entry, such as the stock leanback view types, get the map's default return
        // value here.
        int layout = itemLayouts.get(viewType);
        // Any value other than itemLayouts.defaultReturnValue() is taken as a custom layout. Otherwise the
        // superclass picks the layout.
        if (layout != itemLayouts.defaultReturnValue()) {
            return layout;
        }

        return super.onProvideItemLayoutId(viewType);
    }

    @Override
    public int getItemViewType(GuidedAction action) {
        // the action with id 1 is shown as a divider
        if (action.getId() == 1L) {
            return SOLID_ROW;
        }
        return super.getItemViewType(action);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Holders are dropped together with the view, so none outlive it; rows of the next view
        // register again when they enter edit mode.
        viewHolders.clear();
    }

    static {
        // view type -> layout
        Int2IntOpenHashMap itemLayoutsBuilder = new Int2IntOpenHashMap();

        // Maps custom view types 100 to 105 to layouts. In this class only SOLID_ROW is returned
        // by getItemViewType.
        itemLayoutsBuilder.put(SOLID_ROW, R.layout.guidedactions_divider);
        itemLayoutsBuilder.put(102, R.layout.guidedactions_openinwebview_item_no_shift);
        itemLayoutsBuilder.put(101, R.layout.guidedactions_openinwebview_item);
        itemLayoutsBuilder.put(103, R.layout.guidedactions_no_logo_padded_item);
        itemLayoutsBuilder.put(104, R.layout.guidedactions_description_only);
        itemLayoutsBuilder.put(105, R.layout.guidedactions_block_title);
        itemLayouts = Int2IntMaps.unmodifiable(itemLayoutsBuilder);
    }

    public interface EditingHost {}
}
