/*
 * Builds the leanback context menu. The container routes preference navigation, and the nested
 * fragment builds its whole preference tree in code and syncs the scale mode list with the stored
 * player settings on each start. It also runs two lifecycle-driven Rx streams, both filtered by
 * EventPredicate(27), ended at ON_DESTROY and delivered on the main thread. The first uses only
 * the first matching event and passes one mapped result to ContextMenuActions. The second switches
 * to a new mapped stream on every matching event and feeds its values to the status entry. Scale
 * mode reads and writes go through ScaleModeListener.
 */
package by.rennelor.iptv4atv.ui.context;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.contextmenu.actions.ContextMenuActions;
import app.contextmenu.actions.ContextMenuMapper;
import app.contextmenu.actions.TroubleshootStatusConsumer;

import analytics.Analytics;

import by.rennelor.soltedor.R;

import callbacks.FragmentCallback;

import com.trello.lifecycle4.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle4.LifecycleProvider;

import app.events.PairFactory;
import app.events.UserAction;

import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import playback.ArrayUtils;

import player.settings.PlayerSettings;

import prefs.store.CachedPreference;
import prefs.store.PreferenceBridge;

import app.tvinput.tasks.EventPredicate;



public final class ContextMenuFragmentContainer extends LeanbackSettingsFragmentCompat {

    /**
     * True only on API level 28 exactly; the debug overlay switch then gets an extra warning
     * summary.
     */
    public static final boolean isAndroidPie = Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    public static final Logger LOG = LoggerFactory.getLogger("ContextMenu");

    @Override
    public final void onPreferenceStartInitialScreen() {
        // The first screen is a fresh ContextMenuFragment with no arguments, so it has no root
        // key.
        startPreferenceFragment(new ContextMenuFragment());
    }

    /**
     * A fragment that is neither a preference screen nor a preference dialog goes to the dialog
     * container and is added to the back stack. Every other fragment is passed to
     * startPreferenceFragment.
     */
    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        final Bundle arguments = pref.getExtras();
        final FragmentFactory factory = getChildFragmentManager().getFragmentFactory();
        // The class named by the preference's fragment attribute is created through the child
        // manager's fragment factory, so any custom factory set there applies. The preference
        // extras become its arguments, and the calling fragment becomes its target.
        final Fragment newFrag = factory.instantiate(requireActivity().getClassLoader(), pref.getFragment());
        newFrag.setArguments(arguments);
        newFrag.setTargetFragment(caller, 0);

        if (!(newFrag instanceof PreferenceFragmentCompat) && !(newFrag instanceof PreferenceDialogFragmentCompat)) {
            // show the fragment in the dialog container, hiding the current preference fragment
            final FragmentManager fragmentManager = getChildFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // When the preference fragment under this tag is visible, it is removed in the same
            // transaction. Popping the back stack entry reverses that removal and the add.
            final Fragment lastFrag = getChildFragmentManager().findFragmentByTag("androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT");
            if (lastFrag != null && !lastFrag.isHidden()) {
                transaction.remove(lastFrag);
            }
            transaction.add(R.id.settings_dialog_container, newFrag);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            startPreferenceFragment(newFrag);
        }
        // Returning true tells the preference framework that navigation was handled, so it does
        // not open the fragment itself.
        return true;
    }

    /**
     * Nested screens open as a new ContextMenuFragment rooted at the screen's key, so they are
     * built by the same code.
     */
    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        final Fragment frag = new ContextMenuFragment();
        final Bundle args = new Bundle(1);
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", pref.getKey());
        frag.setArguments(args);
        startPreferenceFragment(frag);
        return true;
    }

    /**
     * The context menu screen. It holds the player settings reference and a cached channel id that
     * survives recreation, and owns a lifecycle provider that scopes its Rx subscriptions.
     */
    public static final class ContextMenuFragment extends LeanbackPreferenceFragmentCompat {

        /**
         * Created with the fragment, so the streams built in onCreatePreferences can bind to its
         * lifecycle events up to ON_DESTROY.
         */
        public final LifecycleProvider<Lifecycle.Event> lifecycle = AndroidLifecycle.createLifecycleProvider(this);

        /**
         * Holds PlayerSettings values. onStart and ScaleModeListener read it, and
         * ScaleModeListener writes it.
         */
        public CachedPreference settingsRef;

        /**
         * Null means no channel is cached. In the saved bundle, -1 marks absence, so a stored id
         * of -1 reads back as null.
         */
        public Long cachedChannelId;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                // getLong returns the default -1 when the key is missing, which becomes null.
                long channelId = savedInstanceState.getLong("arg.cached.current.channel", -1L);
                cachedChannelId = channelId != -1L ? Long.valueOf(channelId) : null;
            }

            // This must be set before super.onCreate, because that call runs onCreatePreferences,
            // and the preferences built there reach this reference through ScaleModeListener.
            settingsRef = Analytics.instance.component.getPlayerSettingsStore().preference;
            super.onCreate(savedInstanceState);
        }

        @Override
        public final void onResume() {
            super.onResume();

            String screen = ContextMenuFragment.class.getSimpleName();
            LOG.debug("Reporting screen [{}] to analytics", screen);
            // Reports this screen's simple class name to the analytics hub every time the fragment
            // resumes.
            Analytics.hub().dispatch(PairFactory.create(screen, null));
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            Long cachedChannelId = this.cachedChannelId;
            // A null id is saved as a missing key, which onCreate reads back as null.
            if (cachedChannelId != null) {
                outState.putLong("arg.cached.current.channel", cachedChannelId);
            }
            super.onSaveInstanceState(outState);
        }

        @Override
        public final void onStart() {
            super.onStart();
            // sync the scale mode preference with the current player settings
            ListPreference scaleModePreference = (ListPreference) findPreference(getString(R.string.prefs_context_menu_playback_scale_key));
            // Fails with a NullPointerException if the current screen has no scale preference.
            Objects.requireNonNull(scaleModePreference);
            // The stored scale mode is used as an index into SCALE_MODE_VALUES, so it must be in
            // that array's range. Forcing the value on every start makes the list show the stored
            // mode even if the settings changed elsewhere.
            int scaleMode = ((PlayerSettings) settingsRef.get()).getScaleMode();
            String value = ArrayUtils.SCALE_MODE_VALUES[scaleMode];
            LOG.trace("Forcing scale mode: {}", value);
            scaleModePreference.setValue(value);
        }

        /**
         * Precondition: the preference screen is set and contains the open-in-other key; otherwise
         * pref is null and setEnabled throws.
         */
        public final void setOpenInOtherEnabled(boolean enabled) {
            final PreferenceManager prefManager = getPreferenceManager();
            final String key = getString(R.string.prefs_context_menu_open_in_other_key);
            final PreferenceGroup screen = prefManager.getPreferenceScreen();
            final Preference pref;
            if (screen == null) {
                pref = null;
            } else {
                pref = screen.findPreference(key);
            }

            //noinspection ConstantConditions
            pref.setEnabled(enabled);
        }

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final PreferenceManager prefManager = getPreferenceManager();
            final Context themedCtx = requireContext();

            // Preferences without their own data store read and write through a PreferenceBridge
            // over the app's preferences provider.
            prefManager.setPreferenceDataStore(new PreferenceBridge(Analytics.instance.component.getPreferencesProvider()));
            PreferenceScreen root = prefManager.createPreferenceScreen(themedCtx);

            root.setTitle(R.string.iptv_context_title);

            {
                Preference mainMenu = new Preference(requireContext(), null);

                mainMenu.setTitle(R.string.iptv_context_open_main_menu_title);
                mainMenu.setIcon(R.drawable.ic_context_open_main_menu);
                mainMenu.setOnPreferenceClickListener(new ContextMenuActions(this, 1));

                root.addPreference(mainMenu);
            }

            {
                Preference openInOther = new Preference(requireContext(), null);

                openInOther.setKey(getString(R.string.prefs_context_menu_open_in_other_key));
                openInOther.setTitle(R.string.iptv_context_open_in_other_title);
                openInOther.setIcon(R.drawable.ic_context_open_in_other);
                // Starts disabled; setOpenInOtherEnabled changes this later by looking the entry
                // up by the key set above.
                openInOther.setEnabled(false);
                openInOther.setOnPreferenceClickListener(new ContextMenuActions(this, 2));

                root.addPreference(openInOther);
            }
            final Context rootCtx = root.getContext();
            {
                // category for playback settings
                final PreferenceCategory playbackCategory = new PreferenceCategory(rootCtx, null);
                playbackCategory.setTitle(R.string.iptv_context_playback_category_title);
                root.addPreference(playbackCategory);

                {
                    final Context ctx = playbackCategory.getContext();
                    final ListPreference scaleMode = new ListPreference(ctx, null);

                    scaleMode.setKey(getString(R.string.prefs_context_menu_playback_scale_key));
                    scaleMode.setTitle(R.string.iptv_settings_playback_scale_mode_title);
                    scaleMode.setIcon(R.drawable.ic_context_scale_mode);

                    // use the shared simple summary provider
                    scaleMode.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());

                    // Titles are stored at index mode, not i, so they match SCALE_MODE_VALUES only
                    // if SCALE_MODES holds each index from 0 to 3 once. For example, mode 2 at
                    // position 0 fills titles[2].
                    final String[] titles = new String[4];
                    final int[] modes = ArrayUtils.SCALE_MODES;
                    for (int i = 0; i < 4; i++) {
                        int mode = modes[i];
                        titles[mode] = ArrayUtils.getScaleModeTitle(ctx, mode);
                    }
                    scaleMode.setEntries(titles);
                    scaleMode.setEntryValues(ArrayUtils.SCALE_MODE_VALUES);
                    // This store overrides the PreferenceBridge for this list only, so its reads
                    // and writes go to PlayerSettings through ScaleModeListener.
                    scaleMode.setPreferenceDataStore(new ScaleModeListener(this));

                    playbackCategory.addPreference(scaleMode);
                }
            }
            {
                final PreferenceCategory troubleshootingCategory = new PreferenceCategory(requireContext(), null);
                troubleshootingCategory.setKey(getString(R.string.prefs_context_troubleshooting_key));
                troubleshootingCategory.setTitle(R.string.iptv_context_troubleshoot_category_title);
                troubleshootingCategory.setSummary(
                        troubleshootingCategory.getContext().getString(R.string.iptv_context_troubleshoot_category_summary));
                // Only one child is shown at first; the rest sit behind the expand control.
                troubleshootingCategory.setInitialExpandedChildrenCount(1);
                root.addPreference(troubleshootingCategory);

                {
                    final SwitchPreference showTroubleshootDebugOverlay = new SwitchPreference(requireContext(), null);
                    showTroubleshootDebugOverlay.setKey(getString(R.string.prefs_context_menu_troubleshoot_debug_view));
                    showTroubleshootDebugOverlay.setTitle(R.string.iptv_context_troubleshoot_debug_view_title);
                    showTroubleshootDebugOverlay.setIcon(R.drawable.ic_context_debug_view);
                    if (isAndroidPie) {
                        showTroubleshootDebugOverlay.setSummary(
                                showTroubleshootDebugOverlay.getContext().getString(R.string.iptv_context_troubleshoot_overlay_issue_warn_summary));
                    }
                    showTroubleshootDebugOverlay.setOnPreferenceChangeListener(new ContextMenuActions(this, 0));
                    troubleshootingCategory.addPreference(showTroubleshootDebugOverlay);
                }
                {
                    final Preference tisServiceVerification = new Preference(rootCtx, null);
                    tisServiceVerification.setKey(getString(R.string.prefs_context_menu_tis_status_key));
                    tisServiceVerification.setTitle(R.string.iptv_context_troubleshoot_tis_status_title);
                    tisServiceVerification.setIcon(R.drawable.ic_context_tis_alive);
                    // Stays disabled; the second stream below updates it through
                    // TroubleshootStatusConsumer.
                    tisServiceVerification.setEnabled(false);
                    troubleshootingCategory.addPreference(tisServiceVerification);
                }
            }

            // attach the screen to the preference manager and request binding if it changed
            setPreferenceScreen(root);

            final Lifecycle.Event onDestroy = Lifecycle.Event.ON_DESTROY;
            {
                // Raw Observable types are used here. firstElement keeps only the first event that
                // passes the filter before ON_DESTROY, so the mapper runs at most once per call of
                // this method.
                Observable events = lifecycle.lifecycle();
                EventPredicate filter = new EventPredicate(27);
                Observable filtered = events.filter(filter);
                Observable untilDestroy = filtered.compose(lifecycle.bindUntilEvent(onDestroy));
                Maybe source = untilDestroy.firstElement();
                ContextMenuMapper mapper = new ContextMenuMapper(this, 0);
                // flatMapSingle turns that one event into a single mapped result, and observeOn
                // delivers it on the main thread, where preferences can be changed.
                Maybe pipeline = source.flatMapSingle(mapper).observeOn(AndroidSchedulers.mainThread());
                ContextMenuActions onSuccess = new ContextMenuActions(this, 0);
                ContextMenuActions onError = new ContextMenuActions(this, 1);
                FragmentCallback onComplete = new FragmentCallback(this, 13);
                // Success and error go to ContextMenuActions with selectors 0 and 1. If ON_DESTROY
                // comes before any matching event, the Maybe completes empty and only the
                // FragmentCallback runs.
                pipeline.subscribe(onSuccess, onError, onComplete);
            }

            {
                final PreferenceManager statusManager = getPreferenceManager();
                final String statusKey = getString(R.string.prefs_context_menu_tis_status_key);
                final PreferenceGroup statusScreen = statusManager.getPreferenceScreen();
                // The lookup runs after setPreferenceScreen, so the entry built above is found. If
                // the screen is missing, null is passed to both consumers.
                Preference tisServiceVerification = null;
                if (statusScreen != null) {
                    tisServiceVerification = statusScreen.findPreference(statusKey);
                }
                Observable events = lifecycle.lifecycle();
                EventPredicate filter = new EventPredicate(27);
                // Each matching event switches to a fresh mapped stream and drops the previous
                // one. Every value updates the status entry through the first consumer, and an
                // error reaches the second consumer and ends the stream.
                events.filter(filter)
                        .compose(lifecycle.bindUntilEvent(onDestroy))
                        .switchMap(new ContextMenuMapper(this, 1))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new TroubleshootStatusConsumer(tisServiceVerification, 0),
                                new TroubleshootStatusConsumer(tisServiceVerification, 1),
                                Functions.EMPTY_ACTION);
            }
        }

        public final void showToast(int actionRes, String label) {
            // Sends a UserAction to the analytics hub, built from the context-menu category
            // string, the given action resource string and the label.
            Analytics.hub().dispatch(new UserAction(getString(R.string.a_context_menu), getString(actionRes), label));
        }
    }
}
