package by.rennelor.iptv4atv.ui.billing;

import android.content.res.Resources;

import androidx.leanback.widget.TitleViewAdapter;

import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import fj.h_2;

import gb.a_2;

import app.billing.ui.FragmentCloseClickListener;

import chrono.b_2;
import chrono.g_2;
import chrono.w_2;

/**
 * Informs supporters that they remain supporters.
 */
public final class SupportDisclaimerFragment extends FullscreenMessageFragment {

    /**
     * A fixed zone 180 minutes from UTC, built once per class load.
     */
    public static final b_2 UTC_OFFSET;

    static {
        w_2 utc = g_2.b;
        // fixed zone with an offset of 180 minutes
        int offsetMillis;
        try {
            // For 180 minutes this gives 10,800,000 ms, well inside the range checked below.
            offsetMillis = a_2.h1(180, 60000);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Offset is too large");
        }
        // The offset must stay strictly under one day, which is ±86,399,999 ms.
        if (offsetMillis < -86399999 || offsetMillis > 86399999) {
            String error = h_2.e("Millis out of range: ", offsetMillis);
            throw new IllegalArgumentException(error);
        }
        String zoneId = g_2.q(offsetMillis);
        // A zero offset reuses g_2.b, the same value held in utc, rather than building a new zone.
        g_2 zone = offsetMillis == 0 ? g_2.b : new sl.d(zoneId, offsetMillis, offsetMillis, null);
        UTC_OFFSET = new b_2(zone);
    }

    @Override
    public final void updateContent() {
        final Resources resources = B();
        String appName = resources.getString(R.string.app_name);
        title = appName;
        TitleViewAdapter titleViewAdapter = this.titleViewAdapter;
        if (titleViewAdapter != null) {
            titleViewAdapter.setTitle(appName);
        }
        // The .a value is divided by 86,400,000 ms per day and then by 365, truncating toward
        // zero. For example, 63,072,000,000 gives 2, and leap days are not counted.
        final int supportDuration = (int) (new ml.h_2(UTC_OFFSET.a, new b_2().a).a / 86400000L / 365L /* years */);
        message = D(R.string.iptv_billing_supporter_disclaimer,
                resources.getQuantityString(R.plurals.iptv_soltedor_dev_years, supportDuration, Integer.valueOf(supportDuration)));
        updateMessage();
        translucentBackground = false;
        updateBackground();
        updateMessage();
        buttonText = C(R.string.iptv_fullscreen_message_btn_ok);
        updateButton();
        buttonClickListener = new FragmentCloseClickListener(this, 0);
        updateButton();
    }
}
