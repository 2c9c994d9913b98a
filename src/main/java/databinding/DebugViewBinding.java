/*
 * Holds the debug overlay's root ConstraintLayout and twelve TextViews, each passed in already
 * looked up and stored unchanged in a final field. getRoot hands back the root, so the whole debug
 * panel can be shown or hidden through the ViewBinding contract.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of the debug_view part of R.layout.overlay_view, one field a looked-up text id, in id
 * order. DebugViewController looks the views up and builds this.
 */
public final class DebugViewBinding implements ViewBinding {

    public final ConstraintLayout root;
    public final TextView dbgDecoders;
    public final TextView dbgDeviceAndVer;
    public final TextView dbgExoplayerEvents;
    public final TextView dbgFramesDropped;
    public final TextView dbgLoader;
    public final TextView dbgMemoryStats;
    public final TextView dbgOverlayLayout;
    public final TextView dbgPlayerAllocated;
    public final TextView dbgPlayerState;
    public final TextView dbgTimeShift;
    public final TextView dbgTracks;
    public final TextView dbgVolume;

    /**
     * The text views come in the same alphabetical order as the fields; since all twelve share one
     * type, swapping two arguments still compiles but writes each label's text into the other's
     * view.
     */
    public DebugViewBinding(ConstraintLayout root, TextView dbgDecoders, TextView dbgDeviceAndVer,
                            TextView dbgExoplayerEvents, TextView dbgFramesDropped, TextView dbgLoader,
                            TextView dbgMemoryStats, TextView dbgOverlayLayout, TextView dbgPlayerAllocated,
                            TextView dbgPlayerState, TextView dbgTimeShift, TextView dbgTracks,
                            TextView dbgVolume) {
        // References are kept as given with no null check, so a view the lookup did not find
        // surfaces only when that field is used.
        this.root = root;
        this.dbgDecoders = dbgDecoders;
        this.dbgDeviceAndVer = dbgDeviceAndVer;
        this.dbgExoplayerEvents = dbgExoplayerEvents;
        this.dbgFramesDropped = dbgFramesDropped;
        this.dbgLoader = dbgLoader;
        this.dbgMemoryStats = dbgMemoryStats;
        this.dbgOverlayLayout = dbgOverlayLayout;
        this.dbgPlayerAllocated = dbgPlayerAllocated;
        this.dbgPlayerState = dbgPlayerState;
        this.dbgTimeShift = dbgTimeShift;
        this.dbgTracks = dbgTracks;
        this.dbgVolume = dbgVolume;
    }

    /**
     * The ConstraintLayout root is what callers of ViewBinding receive and attach or toggle.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
