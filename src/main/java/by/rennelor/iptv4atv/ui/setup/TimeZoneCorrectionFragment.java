/*
 * Shows a guided setup step with one editable action for a time-zone correction in minutes.
 * onCreate seeds the current value from the arguments, and onCreateActions puts it into a
 * TzCorrectionAction that TzCorrectionPresenter renders. When the edit finishes,
 * getEditedActionResult compares the edited value with the stored one. Only a change is logged as
 * a user action and sent to the parent fragment manager as a fragment result.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import checks.Assertions;
import app.events.UserAction;
import text.Strings;
import app.setup.TzCorrectionAction;
import app.setup.TzCorrectionPresenter;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import java.util.List;
import java.util.Locale;

public class TimeZoneCorrectionFragment extends BaseFragment {

    private static final long ACTION_TZ_CORRECTION = 100L;

    /** Result extras: the correction in minutes, and the id of the action it was set for. */
    public static final String RESULT_EXTRA_TZ = "result.tz_correction";
    public static final String RESULT_EXTRA_ACTION_ID = "result.long.action_id";

    /**
     * Last known correction in minutes. An edit is compared against this value, so an edit that
     * comes back to it posts nothing.
     */
    public int timeZoneCorrection = 0;

    @Nullable
    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_setup_tz_title),
                getString(R.string.iptv_setup_tz_desc),
                getString(R.string.iptv_setup_tz_breadcrumb),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_settings_tz));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The argument value replaces the field, and without the argument the current value (0 by
        // default) is kept. It is read before super.onCreate(savedInstanceState) so the field is already
        // set when the superclass runs.
        timeZoneCorrection = requireArguments().getInt("arg.tz_correction", timeZoneCorrection);

        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        TzCorrectionAction.Builder builder = new TzCorrectionAction.Builder(requireContext());
        int tzCorrection = this.timeZoneCorrection;
        builder.id(ACTION_TZ_CORRECTION);
        // the picker is the action's editable activator view
        builder.hasEditableActivatorView(true);
        TzCorrectionAction action = builder.build();
        action.tzCorrectionMin = tzCorrection;
        actions.add(action);
    }

    @Override
    public final long getEditedActionResult(GuidedAction action) {
        // Only the single action built in onCreateActions is expected here.
        if (action.getId() != ACTION_TZ_CORRECTION) {
            Assertions.fail("Unknown action: " + action.getId());
            throw null;
        }

        int tzCorrectionMin = ((TzCorrectionAction) action).tzCorrectionMin;
        if (timeZoneCorrection != tzCorrectionMin) {
            // The field is updated before reporting, so a later edit to the same value is not
            // reported again.
            timeZoneCorrection = tzCorrectionMin;

            // Integer division and remainder truncate toward zero, so both parts keep the sign.
            // 150 gives 2 and 30, logged as 2:30. -90 gives -1 and -30, logged as -1:30. 120 gives
            // 2 and 0, logged as 2.
            int hours = tzCorrectionMin / 60;
            int minutes = tzCorrectionMin % 60;

            String amountSign = String.valueOf(hours);
            String amountSign2 = minutes == 0 ? "" : String.format(Locale.US, ":%d", Math.abs(minutes));

            String category = getString(R.string.a_setup_tz_category);
            String event = getString(R.string.a_setup_event_tz_changed);
            String arg = Strings.concat(amountSign, amountSign2);

            logEvent(new UserAction(category, event, arg));

            Bundle result = new Bundle();
            // The key equals RESULT_EXTRA_TZ, and a listener registered on the parent fragment
            // manager under request key result.request.key.tz receives the bundle.
            result.putInt("result.tz_correction", tzCorrectionMin);
            getParentFragmentManager().setFragmentResult("result.request.key.tz", result);
        }

        return -3L;
    }

    @NonNull
    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        return new TzCorrectionPresenter();
    }
}
