/*
 * Fills a full-screen confirmation that is shown once a bug report has been sent. The title is the
 * app name, and the message embeds the e-mail address taken from the fragment arguments and is
 * parsed as HTML. An icon is set, and the OK button closes the fragment.
 */
package by.rennelor.iptv4atv.ui.main;

import android.content.res.Resources;
import android.os.Build;
import android.text.Html;

import androidx.core.content.ContextCompat;

import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import app.billing.ui.FragmentCloseClickListener;

public final class BugReportSentFragment extends FullscreenMessageFragment {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void updateContent() {
        Resources res = getResources();
        setTitle(res.getString(R.string.app_name));

        // requireArguments() throws when the fragment has no arguments, and a missing "arg.email"
        // key yields null as the format argument.
        final String message = res.getString(R.string.iptv_send_bug_report_done,
                requireArguments().getString("arg.email"));
        // The flags overload of Html.fromHtml exists only from API 24 (N), so older releases use
        // the single-argument form.
        setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT)
                :
                //noinspection deprecation
                Html.fromHtml(message));
        setDefaultBackground(false);

        setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_main_send_bug_report));

        setButtonText(getString(R.string.iptv_fullscreen_message_btn_ok));

        setButtonClickListener(new FragmentCloseClickListener(this, 2));
    }
}
