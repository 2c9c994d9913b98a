// Stand-in for LeanbackSettingsFragmentCompat of androidx.leanback:leanback-preference, which the
// registry does not serve. It hosts the preference fragments in a preference container and puts a
// dialog container above it (the containers take the ids settings_preference_fragment_container and
// settings_dialog_container from the app's resources when the app declares them); the Back key
// pops the child back stack.
package androidx.leanback.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

public abstract class LeanbackSettingsFragmentCompat extends Fragment
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    private static final String PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    private int preferenceContainerId = View.NO_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new RootView(context, this);
        FrameLayout preferenceContainer = new FrameLayout(context);
        preferenceContainerId = containerId(context, "settings_preference_fragment_container");
        preferenceContainer.setId(preferenceContainerId);
        FrameLayout dialogContainer = new FrameLayout(context);
        dialogContainer.setId(containerId(context, "settings_dialog_container"));
        root.addView(preferenceContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(dialogContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    /**
     * Called once, when the view is first created: the subclass shows its first screen here with
     * {@link #startPreferenceFragment}.
     */
    public abstract void onPreferenceStartInitialScreen();

    /**
     * Shows the fragment in the preference container. A fragment already shown there is replaced
     * and goes to the back stack.
     */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG);
        if (previous != null) {
            transaction.addToBackStack(null)
                    .replace(preferenceContainerId, fragment, PREFERENCE_FRAGMENT_TAG);
        } else {
            transaction.add(preferenceContainerId, fragment, PREFERENCE_FRAGMENT_TAG);
        }
        transaction.commit();
    }

    private static int containerId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private static final class RootView extends FrameLayout {

        private final LeanbackSettingsFragmentCompat owner;

        RootView(Context context, LeanbackSettingsFragmentCompat owner) {
            super(context);
            this.owner = owner;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && owner.isAdded() && owner.getChildFragmentManager().popBackStackImmediate()) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }
}
