/*
 * Shows a full-screen confirmation that a bug report was sent, titled with the app name, with a
 * message built from the reporter's email and an OK button that removes this fragment through a
 * new transaction.
 */
package by.rennelor.iptv4atv.tvinput.ui.main;

import android.content.res.Resources;
import android.view.View;

import b.l.d.a_2;
import b.l.d.p_2;
import b.l.d.x;

import by.rennelor.iptv4atv.tvinput.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import shared.base.util.common.Helpers;

/**
 * A fragment that confirms a bug report was sent.
 */
public final class BugReportSentFragment extends FullscreenMessageFragment {

    @Override
    public void requestInitialFocus() {
        final Resources res = O();

        final String title = res.getString(R.string.app_name);
        setTitle(title);

        // The email is read from the bundle returned by N0() under the key "arg.email" and
        // inserted into the format string, and the result is parsed as HTML by Helpers.fromHtml,
        // so markup in the resource is rendered rather than shown literally.
        final String email = res.getString(R.string.iptv_send_bug_report_done, N0().getString("arg.email"));
        message = Helpers.fromHtml(email, 63);
        updateMessage();

        setTranslucent(false);

        icon = O0().getDrawable(R.drawable.ic_main_menu_send_bug_report);
        updateIcon();

        buttonText = R(R.string.iptv_fullscreen_message_btn_ok);
        updateButton();
        buttonClickListener = this::onOkClicked;
        updateButton();
    }

    public void onOkClicked(View view) {
        // remove this fragment and pop the back stack
        p_2 fragmentManager = N();
        x transaction = new a_2(fragmentManager);
        transaction.i(this);
        transaction.e();
        fragmentManager.Y();
    }
}
