/*
 * Shows a full-screen thank-you message titled with the app name, with the supporter icon and an
 * OK button whose handler removes this fragment through a new transaction on fragmentManager.
 */
package by.rennelor.iptv4atv.tvinput.ui.billing;

import android.view.View;

import b.l.d.a_2;
import b.l.d.p_2;
import b.l.d.x;

import by.rennelor.iptv4atv.tvinput.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

/**
 * A fragment that thanks user for supporting the app.
 */
public final class ThankYouFragment extends FullscreenMessageFragment {

    @Override
    public void requestInitialFocus() {
        final String title = O().getString(R.string.app_name);
        setTitle(title);

        message = R(R.string.iptv_billing_supporter_thank_you);
        updateMessage();

        setTranslucent(false);

        // The icon is assigned before updateIcon so that the refresh picks up the supporter
        // drawable.
        icon = O0().getDrawable(R.drawable.ic_settings_supporter);
        updateIcon();

        buttonText = R(R.string.iptv_fullscreen_message_btn_ok);
        updateButton();
        buttonClickListener = this::onOkClicked;
        updateButton();
    }

    public void onOkClicked(View view) {
        // remove this fragment and pop the back stack
        p_2 fragmentManager = N();
        // Unlike the support disclaimer, nothing runs after the removal; no parent callback is
        // looked up.
        x transaction = new a_2(fragmentManager);
        transaction.i(this);
        transaction.e();
        fragmentManager.Y();
    }
}
