package by.rennelor.iptv4atv.ui.setup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import compat.platform.ContextCompat;
import debug.Assertions;
import app.events.UserAction;
import text.Strings;
import app.setup.TzCorrectionAction;
import app.setup.TzCorrectionPresenter;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Setup step for editing the time zone correction, in minutes, for one action.
 */
public class TimeZoneCorrectionFragment extends BaseFragment {

    private static final long ACTION_TZ_CORRECTION = 100L;

    public int timeZoneCorrection = 0;

    @Nullable
    @Override
    public final GuidanceStylist.Guidance D0() {
        return new GuidanceStylist.Guidance(
                C(R.string.iptv_setup_tz_title),
                C(R.string.iptv_setup_tz_desc),
                C(R.string.iptv_setup_tz_breadcrumb),
                ContextCompat.getDrawable(j0(), R.drawable.ic_setup_settings_tz));
    }

    @Override
    public final void O(Bundle savedInstanceState) {

        // The argument value replaces the field, and without the argument the current value (0 by
        // default) is kept. It is read before super.O(savedInstanceState) so the field is already
        // set when the superclass runs.
        timeZoneCorrection = i0().getInt("arg.tz_correction", timeZoneCorrection);

        super.O(savedInstanceState);
    }

    @Override
    public final void A0(ArrayList actions, Bundle savedInstanceState) {
        j0();
        // constant check: 0x70 has no bit 1 set, so this never throws
        if (((0x70 & 1) == 1 ? 1 : 0) != 0) {
            throw new IllegalArgumentException("Editable actions cannot also be checked");
        }
        int tzCorrection = this.timeZoneCorrection;
        TzCorrectionAction action = new TzCorrectionAction();
        action.b = ACTION_TZ_CORRECTION;
        action.d = null;
        action.h = null;
        action.e = null;
        action.i = null;
        action.c = null;
        action.j = 3;
        action.k = 524289;
        action.l = 524289;
        action.m = 1;
        action.n = 1;
        action.g = 112;
        action.o = 0;
        action.p = null;
        // The editor starts from the current correction, in minutes.
        action.tzCorrectionMin = tzCorrection;
        actions.add(action);
    }

    @Override
    public final long P0(GuidedAction action) {
        if (action.b != ACTION_TZ_CORRECTION) {
            Assertions.fail("Unknown action: " + action.b);
            // Control never continues past an unknown action id.
            throw null;
        }

        int tzCorrectionMin = ((TzCorrectionAction) action).tzCorrectionMin;
        // Logging and publishing happen only when the value changed. Picking the same correction
        // again only returns.
        if (timeZoneCorrection != tzCorrectionMin) {
            timeZoneCorrection = tzCorrectionMin;

            // Java division truncates toward zero, so both parts keep the sign. 150 is logged as
            // "2:30", -90 as "-1:30", and 120 as plain "2".
            int hours = tzCorrectionMin / 60;
            int minutes = tzCorrectionMin % 60;

            String amountSign = String.valueOf(hours);
            String amountSign2 = minutes == 0 ? "" : String.format(Locale.US, ":%d", Math.abs(minutes));

            String category = C(R.string.a_setup_tz_category);
            String event = C(R.string.a_setup_event_tz_changed);
            String arg = Strings.concat(amountSign, amountSign2);

            logEvent(new UserAction(category, event, arg));

            Bundle result = new Bundle();
            result.putInt("result.tz_correction", tzCorrectionMin);
            // The new correction goes out in minutes under "result.tz_correction" with the request
            // key "result.request.key.tz".
            z().a0(result, "result.request.key.tz");
        }

        return -3L;
    }

    @NonNull
    @Override
    public final GuidedActionsStylist B0() {
        return new TzCorrectionPresenter();
    }
}
