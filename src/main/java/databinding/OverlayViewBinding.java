package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Views of R.layout.overlay_view: the root frame, the frame the debug view is looked up in (the
 * root itself) and the subtitle view.
 */
public final class OverlayViewBinding implements ViewBinding {

    public final FrameLayout rootView;
    public final FrameLayout debugView;
    public final SubtitleView subs;

    public OverlayViewBinding(FrameLayout rootView, FrameLayout debugView, SubtitleView subs) {
        this.rootView = rootView;
        this.debugView = debugView;
        this.subs = subs;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
