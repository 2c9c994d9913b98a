package by.rennelor.iptv4atv.ui.context;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import app.contextmenu.actions.ContextMenuActions;
import app.contextmenu.actions.ContextMenuMapper;
import app.contextmenu.actions.TroubleshootStatusConsumer;

import app.Analytics;

import by.rennelor.soltedor.R;

import callbacks.FragmentCallback;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import app.events.PairFactory;
import app.events.UserAction;

import java.util.Objects;

import mh.n_2;
import mh.u_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import playback.ArrayUtils;

import player.settings.PlayerSettings;

import prefs.store.CachedPreference;
import prefs.store.PreferenceBridge;

import app.tvinput.tasks.EventPredicate;

import xh.m_2;

import zh.a0_2;
import zh.n0_2;
import zh.x_2;

/**
 * Settings container for the context menu. It hosts ContextMenuFragment and decides where
 * preference-driven fragments are shown.
 */
public final class ContextMenuFragmentContainer extends LeanbackSettingsFragmentCompat {

    /**
     * This is an exact match, so only API 28 gets the overlay warning summary.
     */
    public static final boolean isAndroidPie = Build.VERSION.SDK_INT == Build.VERSION_CODES.P;
    public static final Logger LOG = LoggerFactory.getLogger("ContextMenu");

    @Override
    public final void q0() {
        r0(new ContextMenuFragment());
    }

    /**
     * A fragment that is neither a preference screen nor a preference dialog goes to the dialog
     * container and is added to the back stack. Every other fragment is passed to r0.
     */
    @Override
    public final void q(PreferenceFragmentCompat caller, Preference pref) {
        final Bundle arguments = pref.g();
        final p_2 factory = w().F();
        h0().getClassLoader();
        final Fragment newFrag = factory.a(pref.v);
        newFrag.m0(arguments);
        newFrag.o0(caller);

        if (!(newFrag instanceof PreferenceFragmentCompat) && !(newFrag instanceof PreferenceDialogFragmentCompat)) {
            // show the fragment in the dialog container, hiding the current preference fragment
            final FragmentManager fragmentManager = w();
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            final Fragment lastFrag = w().C("androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT");
            if (lastFrag != null && !lastFrag.I()) {
                transaction.k(lastFrag);
            }
            transaction.d(R.id.settings_dialog_container, newFrag, null, 1);
            transaction.c(null);
            transaction.g();
        } else {
            r0(newFrag);
        }
    }

    /**
     * Nested screens open as a new ContextMenuFragment rooted at pref.u, so they are built by the
     * same code.
     */
    @Override
    public final void f(PreferenceScreen pref) {
        final Fragment frag = new ContextMenuFragment();
        final Bundle args = new Bundle(1);
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", pref.u);
        frag.m0(args);
        r0(frag);
    }

    /**
     * Builds the context menu in code. cachedChannelId survives recreation through the saved state
     * bundle.
     */
    public static final class ContextMenuFragment extends LeanbackPreferenceFragmentCompat {

        public final AndroidLifecycle lifecycle = new AndroidLifecycle(this);

        public CachedPreference settingsRef;

        public Long cachedChannelId;

        @Override
        public final void O(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                // -1 marks an absent value, so a stored channel id of -1 reads back as null.
                long channelId = savedInstanceState.getLong("arg.cached.current.channel", -1L);
                cachedChannelId = channelId != -1L ? Long.valueOf(channelId) : null;
            }

            settingsRef = Analytics.Prefs.playerSettings();
            super.O(savedInstanceState);
        }

        @Override
        public final void Y() {
            M = true;

            String screen = ContextMenuFragment.class.getSimpleName();
            LOG.debug("Reporting screen [{}] to analytics", screen);
            Analytics.tracker().track(PairFactory.create(screen, null));
        }

        @Override
        public final void Z(Bundle outState) {
            Long cachedChannelId = this.cachedChannelId;
            // A null id is saved as a missing key, which O reads back as null.
            if (cachedChannelId != null) {
                outState.putLong("arg.cached.current.channel", cachedChannelId);
            }
            super.Z(outState);
        }

        @Override
        public final void a0() {
            super.a0();
            // sync the scale mode preference with the current player settings
            ListPreference scaleModePreference = (ListPreference) b(C(R.string.prefs_context_menu_playback_scale_key));
            // Throws NullPointerException if the current screen has no scale-mode preference.
            Objects.requireNonNull(scaleModePreference);
            int scaleMode = ((PlayerSettings) settingsRef.get()).getScaleMode();
            // The scale mode is used directly as an index into SCALE_MODE_VALUES, so a mode
            // outside the array throws.
            String value = ArrayUtils.SCALE_MODE_VALUES[scaleMode];
            LOG.trace("Forcing scale mode: {}", value);
            scaleModePreference.o0(value);
        }

        /**
         * Requires the built screen to be attached and to contain the open-in-other preference;
         * otherwise pref is null and the call throws.
         */
        public final void setOpenInOtherEnabled(boolean enabled) {
            final androidx.preference.c_2 prefManager = this.f0;
            final String key = C(R.string.prefs_context_menu_open_in_other_key);
            final PreferenceGroup screen = prefManager.f;
            final Preference pref;
            if (screen == null) {
                pref = null;
            } else {
                pref = screen.o0(key);
            }

            //noinspection ConstantConditions
            pref.f0(enabled);
        }

        /**
         * Builds the whole menu, attaches it to the preference manager, and then starts two
         * lifecycle-based subscriptions.
         */
        @Override
        public final void r0() {
            final androidx.preference.c_2 prefManager = this.f0;
            final Context themedCtx = j0();

            prefManager.d = new PreferenceBridge(Analytics.instance.component.preferenceStore());
            PreferenceScreen root = new PreferenceScreen(themedCtx, null);
            root.E(prefManager);

            root.k0(R.string.iptv_context_title);

            {
                Preference mainMenu = new Preference(j0(), null);

                mainMenu.k0(R.string.iptv_context_open_main_menu_title);
                mainMenu.h0(R.drawable.ic_context_open_main_menu);
                mainMenu.o = new ContextMenuActions(this, 1);

                root.n0(mainMenu);
            }

            {
                Preference openInOther = new Preference(j0(), null);

                openInOther.i0(C(R.string.prefs_context_menu_open_in_other_key));
                openInOther.k0(R.string.iptv_context_open_in_other_title);
                openInOther.h0(R.drawable.ic_context_open_in_other);
                // Starts disabled; setOpenInOtherEnabled finds it later by this key.
                openInOther.f0(false);
                openInOther.o = new ContextMenuActions(this, 2);

                root.n0(openInOther);
            }
            final Context rootCtx = root.a;
            {
                // category for playback settings
                final PreferenceCategory playbackCategory = new PreferenceCategory(rootCtx, null);
                playbackCategory.k0(R.string.iptv_context_playback_category_title);
                root.n0(playbackCategory);

                {
                    final Context ctx = playbackCategory.a;
                    final ListPreference scaleMode = new ListPreference(ctx, null);

                    scaleMode.i0(C(R.string.prefs_context_menu_playback_scale_key));
                    scaleMode.k0(R.string.iptv_settings_playback_scale_mode_title);
                    scaleMode.h0(R.drawable.ic_context_scale_mode);

                    // use the shared simple summary provider
                    if (ListPreference.b_2.a == null) {
                        ListPreference.b_2.a = new ListPreference.b_2();
                    }
                    scaleMode.U = ListPreference.b_2.a;
                    scaleMode.x();

                    // titles is indexed by mode, not by loop position. SCALE_MODES must therefore
                    // hold exactly the values 0 to 3, or this throws or leaves a null title.
                    final String[] titles = new String[4];
                    final int[] modes = ArrayUtils.SCALE_MODES;
                    for (int i = 0; i < 4; i++) {
                        int mode = modes[i];
                        titles[mode] = ArrayUtils.getScaleModeTitle(ctx, mode);
                    }
                    scaleMode.c0_3 = titles;
                    // Titles and values are both indexed by scale mode, so position i pairs the
                    // title and value of mode i.
                    scaleMode.d0 = ArrayUtils.SCALE_MODE_VALUES;
                    // Reads and writes go through PlayerSettings rather than the preference store.
                    scaleMode.c = new ScaleModeListener(this);

                    playbackCategory.n0(scaleMode);
                }
            }
            {
                final PreferenceCategory troubleshootingCategory = new PreferenceCategory(j0(), null);
                troubleshootingCategory.i0(C(R.string.prefs_context_troubleshooting_key));
                troubleshootingCategory.k0(R.string.iptv_context_troubleshoot_category_title);
                troubleshootingCategory.j0(
                        troubleshootingCategory.a.getString(R.string.iptv_context_troubleshoot_category_summary));
                troubleshootingCategory.r0(1);
                root.n0(troubleshootingCategory);

                {
                    final SwitchPreference showTroubleshootDebugOverlay = new SwitchPreference(j0(), null);
                    showTroubleshootDebugOverlay.i0(C(R.string.prefs_context_menu_troubleshoot_debug_view));
                    showTroubleshootDebugOverlay.k0(R.string.iptv_context_troubleshoot_debug_view_title);
                    showTroubleshootDebugOverlay.h0(R.drawable.ic_context_debug_view);
                    // Only API 28 shows the overlay warning summary.
                    if (isAndroidPie) {
                        showTroubleshootDebugOverlay.j0(
                                showTroubleshootDebugOverlay.a.getString(R.string.iptv_context_troubleshoot_overlay_issue_warn_summary));
                    }
                    showTroubleshootDebugOverlay.n = new ContextMenuActions(this, 0);
                    root.n0(showTroubleshootDebugOverlay);
                }
                {
                    final Preference tisServiceVerification = new Preference(rootCtx, null);
                    tisServiceVerification.i0(C(R.string.prefs_context_menu_tis_status_key));
                    tisServiceVerification.k0(R.string.iptv_context_troubleshoot_tis_status_title);
                    tisServiceVerification.h0(R.drawable.ic_context_tis_alive);
                    // Starts disabled; the status subscription below is given this preference.
                    tisServiceVerification.f0(false);
                    root.n0(tisServiceVerification);
                }
            }

            // attach the screen to the preference manager and request binding if it changed
            final androidx.preference.c_2 screenManager = this.f0;
            final PreferenceGroup currentScreen = screenManager.f;
            boolean changed;
            if (root != currentScreen) {
                if (currentScreen != null) {
                    currentScreen.N();
                }
                screenManager.f = root;
                changed = true;
            } else {
                changed = false;
            }
            // Binding is requested only when the screen actually changed.
            if (changed) {
                h0 = true;
                if (i0) {
                    Handler handler = this.k0;
                    // At most one message 1 is queued at a time.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }

            final Lifecycle.Event onDestroy = Lifecycle.Event.ON_DESTROY;
            {
                n0_2 events = lifecycle.i();
                EventPredicate filter = new EventPredicate(27);
                u_2 filtered = new a0_2<>(events, filter);
                u_2 untilDestroy = filtered.k(lifecycle.f(onDestroy));
                x_2 source = new x_2<>(untilDestroy);
                ContextMenuMapper mapper = new ContextMenuMapper(this, 0);
                n_2 pipeline = new m_2<>(source, mapper).k(nh.b_2.a());
                ContextMenuActions onSuccess = new ContextMenuActions(this, 0);
                ContextMenuActions onError = new ContextMenuActions(this, 1);
                FragmentCallback onComplete = new FragmentCallback(this, 13);
                pipeline.d(new xh.c_2<>(onSuccess, onError, onComplete));
            }

            {
                final androidx.preference.c_2 statusManager = this.f0;
                final String statusKey = C(R.string.prefs_context_menu_tis_status_key);
                final PreferenceGroup statusScreen = statusManager.f;
                // This lookup comes after the screen is attached above, so it finds the preference
                // just added. It is null if no screen is attached.
                Preference tisServiceVerification = null;
                if (statusScreen != null) {
                    tisServiceVerification = statusScreen.o0(statusKey);
                }
                n0_2 events = lifecycle.i();
                EventPredicate filter = new EventPredicate(27);
                new a0_2<>(events, filter)
                        .k(lifecycle.f(onDestroy))
                        .p(new ContextMenuMapper(this, 1))
                        .z(nh.b_2.a())
                        .F(
                                new TroubleshootStatusConsumer(tisServiceVerification, 0),
                                new TroubleshootStatusConsumer(tisServiceVerification, 1),
                                sh.a_2.c);
            }
        }

        /**
         * Only records a context-menu UserAction for analytics; nothing is displayed here.
         */
        public final void showToast(int actionRes, String label) {
            Analytics.tracker().track(new UserAction(C(R.string.a_context_menu), C(actionRes), label));
        }
    }
}
