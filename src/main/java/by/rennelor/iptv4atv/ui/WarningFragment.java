package by.rennelor.iptv4atv.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.soltedor.R;

import checks.Assertions;

import java.util.List;

/**
 * Generic fragment which displays some warning with ability to close it by pressing
 * the corresponding button.
 */
public final class WarningFragment extends BaseFragment {

    /**
     * Either argument may be null. onCreateGuidance reads them back with null defaults.
     */
    public static WarningFragment newInstance(String title, String desc) {
        WarningFragment f = new WarningFragment();

        Bundle args = new Bundle(2);
        args.putString("arg.warning.title", title);
        args.putString("arg.warning.desc", desc);
        f.setArguments(args);

        return f;
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction.Builder builder = new GuidedAction.Builder(requireContext());

        builder.clickAction(ACTION_ID_WARNING);

        actions.add(builder.build());
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        final Bundle args = requireArguments();
        String title = args.getString("arg.warning.title", null);
        String desc = args.getString("arg.warning.desc", null);
        Drawable icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_warning);

        return new GuidanceStylist.Guidance(title, desc, null, icon);
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == ACTION_ID_WARNING) {

            final FragmentManager fm = getParentFragmentManager();
            int backStackEntries = fm.getBackStackEntryCount();
            // With no back stack entry to pop, this fragment is the root,
            // so the host activity is finished.
            if (backStackEntries >= 1) {
                fm.popBackStack();
            } else {
                requireActivity().finishAfterTransition();
            }

            return;
        }

        // Any action other than the single warning button is an error.
        Assertions.fail("Unknown action: %d", action.getId());
    }

    private static final long ACTION_ID_WARNING = -4;
}
