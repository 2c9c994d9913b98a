/*
 * Guided-step screen that shows a warning title and description with a fixed warning icon and one
 * close action. newInstance stores both strings in the arguments Bundle. onCreateGuidance reads
 * them back, so an instance created without arguments fails checkNotNull. Closing either defers to
 * the fragment manager or finishes the hosting activity.
 */
package by.rennelor.iptv4atv.tvinput.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.R;

import lib.core.util.Checks;

import java.util.List;

public final class WarningFragment extends BaseFragment {

    public static WarningFragment newInstance(String warningTitle, String warningDesc) {
        WarningFragment fragment = new WarningFragment();
        Bundle args = new Bundle(2);
        args.putString(ARG_WARNING_TITLE, warningTitle);
        args.putString(ARG_WARNING_DESCRIPTION, warningDesc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Checks.checkNotNull(args);
        // Keys absent from the arguments yield null, which Guidance accepts as an empty title or
        // description.
        String title = args.getString(ARG_WARNING_TITLE, null);
        String description = args.getString(ARG_WARNING_DESCRIPTION, null);
        Drawable warningIcon = requireContext().getDrawable(R.drawable.ic_setup_warning);

        return new GuidanceStylist.Guidance(title, description, null, warningIcon);
    }

    @Override
    public void a(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(requireContext())
                .id(ACTION_CLOSE)
                .build());
    }

    @Override
    public void b(GuidedAction action) {
        int id = (int) action.a;
        if (id == ACTION_CLOSE) {
            FragmentManager fm = requireFragmentManager();
            // When fm.b() reports one or more, the close goes through fm.e(); at zero, the hosting
            // activity is finished with its exit transition instead.
            if (fm.b() >= 1) {
                fm.e();
            } else {
                requireActivity().finishAfterTransition();
            }
        } else {
            // Any id other than ACTION_CLOSE is a programming error and ends in failure.
            Checks.fail("Unknown action: %d", id);
            throw null;
        }
    }

    private static final String ARG_WARNING_TITLE = "arg.warning.title";
    private static final String ARG_WARNING_DESCRIPTION = "arg.warning.desc";

    /**
     * Id shared by the action built in a(...) and the check in b(...).
     */
    private static final int ACTION_CLOSE = -4;
}
