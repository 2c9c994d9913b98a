/*
 * Shows a full-screen message made of an optional icon, message text and one button over a
 * translucent or opaque background. Subclasses set the fields and rebind them in updateContent,
 * which runs on every onStart. The setters store a value and rebind its view at once, so they need
 * the binding, which exists only between onCreateView and onDestroyView. Each bind method hides
 * its view when the value is null or empty. onCreateView also offsets the message and button
 * margins by font metrics, so the margin dimensions are measured to the text baseline.
 */
package by.rennelor.iptv4atv.ui;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.rennelor.analytics.TrackedBrandedSupportFragment;
import by.rennelor.soltedor.R;

import databinding.FullscreenMessageBinding;

public abstract class FullscreenMessageFragment extends TrackedBrandedSupportFragment {

    public String buttonText;
    public View.OnClickListener buttonClickListener;
    public FullscreenMessageBinding binding;
    public boolean translucentBackground = true;
    public Drawable icon;
    public CharSequence message;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FullscreenMessageBinding.bind(inflater.inflate(R.layout.fullscreen_message, null, false));
        applyBackground();
        installTitleView(inflater, binding.container, savedInstanceState);

        bindIcon();
        bindMessage();
        bindButton();

        TextView tv = binding.message;
        // A paint configured like the message view yields that text's font metrics, which turn the
        // baseline dimensions below into plain margins.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(tv.getTextSize());
        paint.setTypeface(tv.getTypeface());
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        final int topMargin = container.getResources().getDimensionPixelSize(R.dimen.lb_error_under_image_baseline_margin);
        ViewGroup.MarginLayoutParams messageParams = (ViewGroup.MarginLayoutParams) binding.message.getLayoutParams();
        // ascent is negative, so adding it shrinks the margin by the height above the baseline.
        // For example, a 40 px dimension and an ascent of -28 give a 12 px margin, which puts the
        // baseline about 40 px below the image.
        messageParams.topMargin = topMargin + metrics.ascent;
        binding.message.setLayoutParams(messageParams);

        final int topMarginBtn = container.getResources().getDimensionPixelSize(R.dimen.lb_error_under_message_baseline_margin);
        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) binding.button.getLayoutParams();
        // descent is positive, so subtracting it measures the gap from the message baseline
        // instead of from the bottom of the text. For example, 60 px with a descent of 8 gives 52
        // px.
        buttonParams.topMargin = topMarginBtn - metrics.descent;
        binding.button.setLayoutParams(buttonParams);

        return binding.getRoot();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Focus goes to the container first; onResume may then move it to the button if the button
        // is visible.
        binding.container.requestFocus();

        // Runs on every start, so content set by the subclass is rebound each time the fragment
        // becomes visible again.
        updateContent();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Focus on the primary action button when view is visible.
        if (binding.button.getVisibility() == View.VISIBLE) {
            binding.button.requestFocus();
        }
    }

    @Override
    public final void onDestroyView() {
        // The binding is cleared before super.onDestroyView. No bind method may run after this.
        binding = null;

        super.onDestroyView();
    }

    /**
     * Method to be called whenever this fragment has to update its content.
     * Should update this fragment's message, icon, button text, etc and finally call one of
     * {@link #bindIcon()}, {@link #bindMessage()}, {@link #bindButton()}.
     */
    public abstract void updateContent();

    public final void applyBackground() {
        View background = binding.container;
        background.setBackgroundColor(background.getResources().getColor(
            translucentBackground ? R.color.lb_error_background_color_translucent
                                  : R.color.lb_error_background_color_opaque));
    }

    public final void bindButton() {
        binding.button.setText(buttonText);
        binding.button.setOnClickListener(buttonClickListener);
        // Empty or null text hides the button; a gone view cannot take focus, so the requestFocus
        // below then has no effect.
        binding.button.setVisibility(TextUtils.isEmpty(buttonText) ?
                                     View.GONE :
                                     View.VISIBLE);
        binding.button.requestFocus();
    }

    public final void bindIcon() {
        binding.image.setImageDrawable(icon);
        // A null drawable hides the image, so it takes no space in the layout.
        binding.image.setVisibility(icon == null ?
                                    View.GONE :
                                    View.VISIBLE);
    }

    public final void bindMessage() {
        binding.message.setText(message);
        binding.message.setVisibility(TextUtils.isEmpty(message) ?
                                      View.GONE :
                                      View.VISIBLE);
    }

    /** @param translucent true for the translucent dark background, false for the opaque one */
    public final void setDefaultBackground(boolean translucent) {
        // applyBackground reads the binding, so this setter, like the others, may only run while
        // the view exists.
        translucentBackground = translucent;
        applyBackground();
    }

    public final void setButtonClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
        bindButton();
    }

    public final void setButtonText(String text) {
        buttonText = text;
        bindButton();
    }

    public final void setImageDrawable(Drawable drawable) {
        icon = drawable;
        bindIcon();
    }

    public final void setMessage(CharSequence text) {
        message = text;
        bindMessage();
    }
}
