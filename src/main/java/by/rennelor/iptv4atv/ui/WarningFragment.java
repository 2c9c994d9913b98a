package by.rennelor.iptv4atv.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.soltedor.R;

import checks.Assertions;

import java.util.ArrayList;

/**
 * Generic fragment which displays some warning with ability to close it by pressing
 * the corresponding button.
 */
public final class WarningFragment extends BaseFragment {

    /**
     * Either argument may be null. D0 reads them back with null defaults.
     */
    public static WarningFragment newInstance(String title, String desc) {
        WarningFragment f = new WarningFragment();

        Bundle args = new Bundle(2);
        args.putString("arg.warning.title", title);
        args.putString("arg.warning.desc", desc);
        f.m0(args);

        return f;
    }

    @Override
    public final void A0(ArrayList<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction.Builder builder = new GuidedAction.Builder(j0());

        builder.d(ACTION_ID_WARNING);

        actions.add(builder.o());
    }

    @Override
    public final GuidanceStylist.Guidance D0() {

        final Bundle args = i0();
        String title = args.getString("arg.warning.title", null);
        String desc = args.getString("arg.warning.desc", null);
        Drawable icon = a0.a_2.getDrawable(j0(), R.drawable.ic_setup_warning);

        return new GuidanceStylist.Guidance(title, desc, null, icon);
    }

    @Override
    public final void E0(GuidedAction action) {
        if (action.b == ACTION_ID_WARNING) {

            final FragmentManager fm = z();
            ArrayList<?> backStack = fm.d;
            // A null back stack counts as empty. With no entry to pop, this fragment is the root,
            // so the host activity is finished.
            if ((backStack != null ? backStack.size() : 0) >= 1) {
                fm.P();
            } else {
                h0().finishAfterTransition();
            }

            return;
        }

        // Any action other than the single warning button is an error.
        Assertions.fail("Unknown action: %d", action.b);
    }

    private static final long ACTION_ID_WARNING = -4;
}
