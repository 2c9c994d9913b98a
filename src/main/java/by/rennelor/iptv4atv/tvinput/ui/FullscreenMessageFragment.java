/*
 * Full-screen message screen with an optional icon, text and button, which show() places in
 * android.R.id.content. Callers fill the public fields, and subclasses implement
 * requestInitialFocus. l0 inflates the layout, creates binding and applies the fields through the
 * update methods. Every update method dereferences binding, so each one fails before l0 runs or
 * after n0 clears it. Empty text or a null icon hides the matching view.
 */
package by.rennelor.iptv4atv.tvinput.ui;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrandedSupportFragment;

import app.base.tvinput.databinding.FullscreenMessageBinding;

import b.l.d.a_2;
import b.l.d.p_2;
import b.l.d.x;

import by.rennelor.soltedor.R;

public abstract class FullscreenMessageFragment extends BrandedSupportFragment {

    /**
     * Only the update methods read these fields, so changing one after the view exists shows
     * nothing until the matching update runs.
     */
    public CharSequence message;
    public Drawable icon;
    public String buttonText;
    public View.OnClickListener buttonClickListener;
    public Drawable background;
    public boolean translucent;
    public FullscreenMessageBinding binding;

    /**
     * The target request code is fixed at 0, and the container id is android.R.id.content, the
     * platform's root content view id.
     */
    public static void show(p_2 fragmentManager, Fragment onViewDestroyDetached, FullscreenMessageFragment fragment) {
        fragment.setTargetFragment(onViewDestroyDetached, 0);

        final x tx = new a_2(fragmentManager);
        tx.b(android.R.id.content, fragment);
        tx.d(null);
        tx.f();
    }

    public FullscreenMessageFragment() {
        // The translucent background colour is the default; an opaque one needs
        // setTranslucent(false) or a background drawable.
        translucent = true;
    }

    public abstract void requestInitialFocus();

    /**
     * Focuses the button if it is visible.
     */
    @Override
    public void B0() {
        super.B0();
        if (binding.button.getVisibility() == View.VISIBLE) {
            binding.button.requestFocus();
        }
    }

    @Override
    public void D0() {
        super.D0();
        // The container takes focus first, so that the subclass's requestInitialFocus can then
        // move it somewhere else.
        binding.container.requestFocus();
        requestInitialFocus();
    }

    /**
     * Specifies the translucent state of the background
     */
    public void setTranslucent(boolean translucent) {
        // Clearing background makes updateBackground fall back to the translucent or opaque
        // colour, because a leftover drawable would otherwise win. This needs binding, so calling
        // it before l0 or after n0 throws NullPointerException.
        background = null;
        this.translucent = translucent;
        updateBackground();
        updateMessage();
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fullscreen_message, null, false);

        // Binds the layout's views, reporting the first required one that is missing.
        int missingId = R.id.button;
        final Button button = (Button) rootView.findViewById(R.id.button);
        if (button != null) {
            final FrameLayout rootLayout = (FrameLayout) rootView;
            // missingId is advanced before each lookup. For example, if the button exists but the
            // image does not, the exception names R.id.image.
            missingId = R.id.image;
            final ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            if (imageView != null) {
                missingId = R.id.message;
                final TextView messageView = (TextView) rootView.findViewById(R.id.message);
                if (messageView != null) {
                    binding = new FullscreenMessageBinding(rootLayout, button, rootLayout, imageView, messageView);

                    updateBackground();
                    e1(inflater, binding.container, savedInstanceState);

                    updateIcon();
                    updateMessage();
                    updateButton();

                    // Adjust margin to compensate for line spacing before first text line, this allows
                    // icon to be positioned vertically relative to capital letter.
                    final TextView textView = binding.message;
                    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTextSize(textView.getTextSize());
                    textPaint.setTypeface(textView.getTypeface());
                    final Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();

                    final int imageMarginTop = container.getResources()
                            .getDimensionPixelSize(R.dimen.lb_error_under_image_baseline_margin);
                    final ViewGroup.MarginLayoutParams messageParams =
                            (ViewGroup.MarginLayoutParams) binding.message.getLayoutParams();
                    // Ascent is negative, so with a 40px dimension and an ascent of -28 the top
                    // margin becomes 12px.
                    messageParams.topMargin = imageMarginTop + fmi.ascent;
                    binding.message.setLayoutParams(messageParams);

                    final int buttonMarginTop = container.getResources()
                            .getDimensionPixelSize(R.dimen.lb_error_under_message_baseline_margin);
                    final ViewGroup.MarginLayoutParams buttonParams =
                            (ViewGroup.MarginLayoutParams) binding.button.getLayoutParams();
                    // Descent is positive, so a 30px dimension and a descent of 7 give 23px,
                    // trimming the space under the text's last line.
                    buttonParams.topMargin = buttonMarginTop - fmi.descent;
                    binding.button.setLayoutParams(buttonParams);

                    return binding.root;
                }
            }
        }
        // This is reached only when one of the three lookups returned null, and the message
        // carries that view's full resource name.
        final String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void updateBackground() {
        if (null != background) {
            binding.container.setBackground(background);
        } else {
            final int color = translucent ? R.color.lb_error_background_color_translucent :
                    R.color.lb_error_background_color_opaque;
            binding.container.setBackgroundColor(binding.container.getResources().getColor(color));
        }
    }

    public final void updateButton() {
        binding.button.setText(buttonText);
        binding.button.setOnClickListener(buttonClickListener);
        // Null or empty buttonText hides the button. Focus is requested either way, and a hidden
        // view will not take it.
        binding.button.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
        binding.button.requestFocus();
    }

    @Override
    public void n0() {
        // After this, B0 and every update method would dereference a null binding, so none of them
        // may run until l0 builds a new one.
        binding = null;
        super.n0();
    }

    public final void updateIcon() {
        binding.image.setImageDrawable(icon);
        // A null icon hides the image view entirely instead of leaving an empty space.
        binding.image.setVisibility(null == icon ? View.GONE : View.VISIBLE);
    }

    public final void updateMessage() {
        binding.message.setText(message);
        // A null or empty message hides the text view.
        binding.message.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
