/*
 * Shows a full-screen disclaimer titled with the app name, whose message embeds a pluralised count
 * of whole years since supportStartDate, with an OK button. Pressing OK first removes this
 * fragment through a new transaction on fragmentManager and calls fragmentManager.Y(). It then
 * runs the onDisclaimerAccepted callback of the fragment held as parent, if that parent and its
 * callback are both non-null.
 */
package by.rennelor.iptv4atv.tvinput.ui.billing;

import android.view.View;

import androidx.fragment.app.Fragment;

import b.l.d.a_2;
import b.l.d.p_2;

import by.rennelor.iptv4atv.tvinput.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import core.app.billing.flow.PendingAction;

import m.q0.h.f_2;

import o.d.a.g_2;

/**
 * Support disclaimer full screen fragment.
 */
public final class SupportDisclaimerFragment extends FullscreenMessageFragment {

    public static final o.d.a.b_2 supportStartDate = new o.d.a.b_2(
        2015, 6, 26, 0, 8, g_2.f(3)
    );

    @Override
    public void requestInitialFocus() {
        final String title = O().getString(R.string.app_name);
        setTitle(title);

        final long supportStartDateMillis = supportStartDate.c;
        final long currentMillis = new o.d.a.b_2().c;

        // whole 365-day periods since the start date
        final int totalYears = (int) (f_2.D(currentMillis, supportStartDateMillis) / 86400000L / 365L);

        // totalYears both selects the plural form and is formatted into it; for example, 800 days'
        // worth of milliseconds from the division above truncates to 2.
        String msg = S(
            R.string.iptv_billing_supporter_disclaimer,
            O().getQuantityString(R.plurals.iptv_soltedor_dev_years, totalYears, totalYears)
        );
        message = msg;
        updateMessage();

        setTranslucent(false);

        buttonText = R(R.string.iptv_fullscreen_message_btn_ok);
        updateButton();
        buttonClickListener = this::onOkClicked;
        updateButton();
    }

    public void onOkClicked(View view) {
        // remove this fragment and pop the back stack
        p_2 fragmentManager = N();
        a_2 transaction = new a_2(fragmentManager);
        transaction.i(this);
        transaction.e();
        fragmentManager.Y();

        // Any non-null parent must be a BillingLandingFragment or the cast throws
        // ClassCastException; a null parent or a null callback means nothing runs after the
        // removal.
        Fragment parent = T();
        if (parent != null) {
            final PendingAction callback = ((BillingLandingFragment) parent).onDisclaimerAccepted;
            if (callback != null) {
                callback.run();
            }
        }
    }
}
