package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import by.rennelor.soltedor.R;

/**
 * Views of R.layout.fullscreen_message: the root frame (the container that takes the background
 * and the title view), the image, the message and the button.
 */
public final class FullscreenMessageBinding implements ViewBinding {

    public final FrameLayout container;
    public final ImageView image;
    public final TextView message;
    public final Button button;

    public FullscreenMessageBinding(FrameLayout container, ImageView image, TextView message, Button button) {
        this.container = container;
        this.image = image;
        this.message = message;
        this.button = button;
    }

    public static FullscreenMessageBinding bind(View rootView) {
        return new FullscreenMessageBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.image),
                rootView.findViewById(R.id.message),
                rootView.findViewById(R.id.button));
    }

    @Override
    public View getRoot() {
        return container;
    }
}
