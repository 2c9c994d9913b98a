/*
 * Applies debug-view changes to the controller's bound views. In mode 0 it shows incoming text in
 * the time-shift view, or hides that view when the text is empty, and in every other mode it logs
 * the preference value and shows or hides the whole debug view.
 */
package app.debugview;

import databinding.DebugViewBinding;

import io.reactivex.rxjava3.functions.Consumer;

public final class VisibilityBinder implements Consumer {

    public final int mode;
    public final DebugViewController owner;

    public VisibilityBinder(DebugViewController controller, int mode) {
        this.mode = mode;
        this.owner = controller;
    }
    
    @Override
    public final void accept(Object object) {
        int visibility;
        int  mode = this.mode;
        DebugViewController controller = this.owner;
        switch (mode) {
            case 0:
                // Hides the text view when there is nothing to show
                CharSequence text = (CharSequence) object;
                // At this point visibility holds the text length, and only a length of 0 counts as
                // empty.
                visibility = text.length();
                DebugViewBinding binding = controller.binding;
                if (visibility == 0) {
                    // 8 is View.GONE, so the hidden view gives up its layout space.
                    binding.dbgTimeShift.setVisibility(8);
                    return;
                } else {
                    binding.dbgTimeShift.setText(text);
                    binding.dbgTimeShift.setVisibility(0);
                    return;
                }
                
            default:
                Boolean shouldOpen = (Boolean) object;
                String visible = shouldOpen ? "visible" : "invisible";
                DebugViewController.LOG.debug("Prefs: debug view {}", visible);
                visibility = 0;
                // 4 is View.INVISIBLE, so the hidden root keeps its layout space, while visibility
                // holds 0, which is View.VISIBLE.
                controller.binding.root.setVisibility(shouldOpen ? visibility : 4);
                return;
        }
    }

}
