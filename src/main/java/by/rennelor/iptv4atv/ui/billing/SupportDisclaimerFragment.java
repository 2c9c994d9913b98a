package by.rennelor.iptv4atv.ui.billing;

import android.content.res.Resources;


import by.rennelor.iptv4atv.ui.FullscreenMessageFragment;
import by.rennelor.soltedor.R;

import org.joda.time.field.FieldUtils;

import org.joda.time.tz.FixedDateTimeZone;

import app.billing.ui.FragmentCloseClickListener;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

/**
 * Informs supporters that they remain supporters.
 */
public final class SupportDisclaimerFragment extends FullscreenMessageFragment {

    /**
     * A fixed zone 180 minutes from UTC, built once per class load.
     */
    public static final DateTime UTC_OFFSET;

    static {
        DateTimeZone utc = DateTimeZone.UTC;
        // fixed zone with an offset of 180 minutes
        int offsetMillis;
        try {
            // For 180 minutes this gives 10,800,000 ms, well inside the range checked below.
            offsetMillis = FieldUtils.safeMultiply(180, 60000);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Offset is too large");
        }
        // The offset must stay strictly under one day, which is ±86,399,999 ms.
        if (offsetMillis < -86399999 || offsetMillis > 86399999) {
            String error = "Millis out of range: " + offsetMillis;
            throw new IllegalArgumentException(error);
        }
        String zoneId = DateTimeZone.forOffsetMillis(offsetMillis).getID();
        // A zero offset reuses DateTimeZone.UTC, the same value held in utc, rather than building a new zone.
        DateTimeZone zone = offsetMillis == 0 ? DateTimeZone.UTC : new FixedDateTimeZone(zoneId, null, offsetMillis, offsetMillis);
        UTC_OFFSET = new DateTime(zone);
    }

    @Override
    public final void updateContent() {
        final Resources resources = getResources();
        String appName = resources.getString(R.string.app_name);
        setTitle(appName);
        // The duration in ms is divided by 86,400,000 ms per day and then by 365, truncating toward
        // zero. For example, 63,072,000,000 gives 2, and leap days are not counted.
        final int supportDuration = (int) (new Duration(UTC_OFFSET.getMillis(), new DateTime().getMillis()).getMillis() / 86400000L / 365L /* years */);
        message = getString(R.string.iptv_billing_supporter_disclaimer,
                resources.getQuantityString(R.plurals.iptv_soltedor_dev_years, supportDuration, Integer.valueOf(supportDuration)));
        bindMessage();
        translucentBackground = false;
        applyBackground();
        bindMessage();
        buttonText = getString(R.string.iptv_fullscreen_message_btn_ok);
        bindButton();
        buttonClickListener = new FragmentCloseClickListener(this, 0);
        bindButton();
    }
}
