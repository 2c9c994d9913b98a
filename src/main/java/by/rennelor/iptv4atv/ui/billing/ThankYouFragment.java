package by.rennelor.iptv4atv.ui.billing;

import compat.platform.a_2;

import android.content.res.Resources;

import androidx.leanback.widget.TitleViewAdapter;

import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import app.billing.ui.FragmentCloseClickListener;

/**
 * Fragment that shows 'Thank you!' message.
 */
public final class ThankYouFragment extends FullscreenMessageFragment {

    /**
     * Fills the title, message, icon and close button, and calls each matching update right after
     * setting its field.
     */
    @Override
    public final void updateContent() {
        final Resources resources = B();
        String appName = resources.getString(R.string.app_name);
        title = appName;
        TitleViewAdapter titleViewAdapter = this.titleViewAdapter;
        if (titleViewAdapter != null) {
            titleViewAdapter.setTitle(appName);
        }
        message = C(R.string.iptv_billing_supporter_thank_you);
        updateMessage();
        translucentBackground = false;
        updateBackground();
        updateMessage();
        // Only this screen sets an icon; the supporter disclaimer shows none.
        icon = a_2.getDrawable(j0(), R.drawable.ic_settings_supporter);
        updateIcon();
        buttonText = C(R.string.iptv_fullscreen_message_btn_ok);
        updateButton();
        buttonClickListener = new FragmentCloseClickListener(this, 1);
        updateButton();
    }
}
