/*
 * Setup screen with a single time zone correction action whose starting value comes from the
 * arg.tz_correction argument. When the action reports a correctionMin different from the current
 * one, the fragment stores it, sends an analytics event with the value formatted as hours and
 * optional minutes, and hands it to the target fragment through onActivityResult under
 * extra.tz_correction.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.d.i_2;
import c.n.d.j_2;
import c.n.d.o_2;

import lib.core.analytics.event.AnalyticsEvent;
import lib.core.tv.input.setup.ui.TimeZoneActionsStylist;
import lib.core.tv.input.setup.ui.TimeZoneCorrectionAction;
import lib.core.util.Assert;

import java.util.List;
import java.util.Locale;

public class TimeZoneCorrectionFragment extends BaseFragment {

    private static final long ACTION_PICK_TZ = 100;

    private static final String ARG_TZ_CORRECTION = "arg.tz_correction";

    public int tzCorrection = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        Assert.notNull(args);

        // Keeps 0 when the argument is absent, since the current field value is passed as the
        // default.
        tzCorrection = args.getInt(ARG_TZ_CORRECTION, tzCorrection);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        final Context context = requireContext();

        final TimeZoneCorrectionAction.Builder builder = new TimeZoneCorrectionAction.Builder(context);
        builder.b = ACTION_PICK_TZ;
        builder.correctionMin = tzCorrection;
        final TimeZoneCorrectionAction tzPicker = new TimeZoneCorrectionAction();
        builder.a(tzPicker);
        actions.add(tzPicker);
    }

    @Override
    public o_2 O() {
        return new TimeZoneActionsStylist();
    }

    /**
     * Any action other than ACTION_PICK_TZ throws; otherwise -3L is returned whether or not the
     * value changed, and nothing is reported when it did not.
     */
    @Override
    public long d(j_2 action) {
        if (action.a != ACTION_PICK_TZ) {
            throw new IllegalStateException("Unknown action: " + action.a);
        }

        final int correction = ((TimeZoneCorrectionAction) action).correctionMin;
        if (tzCorrection != correction) {
            tzCorrection = correction;

            int tzHours = correction / 60;
            int tzMinutes = correction % 60;

            // Examples: 330 gives "5:30", -210 gives "-3:30", 120 gives "2" and -30 gives "-0:30";
            // the explicit minus is needed because -30 / 60 truncates to 0 and would drop the
            // sign.
            final String hourPart = (correction < 0 && tzHours == 0 ? "-" : "") + String.valueOf(tzHours);
            final String minutePart;
            if (tzMinutes == 0) {
                minutePart = "";
            } else {
                minutePart = String.format(Locale.US, ":%d", Math.abs(tzMinutes));
            }

            AnalyticsEvent tzChangedEvent =
                    new AnalyticsEvent(getString(R.string.a_setup_tz_category),
                            getString(R.string.a_setup_event_tz_changed),
                            hourPart + minutePart
                    );
            // The analytics event is passed on only when lifecycleSubject is set.
            if (lifecycleSubject != null) {
                lifecycleSubject.a(tzChangedEvent);
            }

            // notify target fragment about tz correction change
            final Intent data = new Intent();
            data.putExtra("extra.tz_correction", correction);

            // A target fragment is required here; the result goes back with its request code and
            // RESULT_OK.
            final Fragment target = getTargetFragment();
            Assert.notNull(target);
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }

        return -3L;
    }

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        return new i_2.a_2(
                getString(R.string.iptv_setup_tz_title),
                getString(R.string.iptv_setup_tz_desc),
                getString(R.string.iptv_setup_tz_breadcrumb),
                requireContext().getDrawable(R.drawable.ic_setup_settings_tz));
    }
}
