/*
 * Fills the inherited full-screen message with the app name as title, the supporter thank-you
 * text, the supporter icon and an OK button whose listener is a FragmentCloseClickListener for
 * this fragment. Each field is assigned before its matching bind call, and the background flag is
 * set before applyBackground.
 */
package by.rennelor.iptv4atv.ui.billing;


import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import app.billing.ui.FragmentCloseClickListener;

/**
 * Fragment that shows 'Thank you!' message.
 */
public final class ThankYouFragment extends FullscreenMessageFragment {

    @Override
    public final void updateContent() {
        final Resources resources = getResources();
        String appName = resources.getString(R.string.app_name);
        setTitle(appName);
        message = getString(R.string.iptv_billing_supporter_thank_you);
        bindMessage();
        translucentBackground = false;
        applyBackground();
        bindMessage();
        icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_supporter);
        bindIcon();
        buttonText = getString(R.string.iptv_fullscreen_message_btn_ok);
        bindButton();
        buttonClickListener = new FragmentCloseClickListener(this, 1);
        bindButton();
    }
}
