/*
 * Context menu for the TV input. A container fragment opens preference sub-screens and dialog
 * fragments. A nested preference fragment holds the handlers: it reports analytics, shows the
 * stored scale mode, follows the live session's current channel, checks whether IptvTvInputService
 * responds, and opens the current channel in an external video player. The nested fragment caches
 * the last session channel URI in currentChannel. That value decides whether the open-in-other
 * preference is enabled, is written to saved state, and must exist before opening externally.
 * Reactive chains take transformers from lifecycleProvider. Cancellation errors are only logged,
 * never shown to the user.
 */
package by.rennelor.iptv4atv.tvinput.ui.context;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.leanback.preference.R;
import androidx.lifecycle.Lifecycle;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.ui.main.MainMenuActivity;

import c.t.g_2;
import c.z.q4;

import com.google.common.base.Strings;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import e.l.b.b_2;

import i.d.a0;
import i.d.f0;
import i.d.l0.e.c.l_2;
import i.d.o_2;
import i.d.q_2;
import i.d.t;
import i.d.x;

import lib.core.analytics.events.ActionEvent;
import lib.core.app.AnalyticsHolder;
import lib.core.errors.ErrorInfo;
import lib.core.iptv.settings.model.PlaybackSettings;
import lib.core.iptv.store.SettingsStore;
import lib.core.iptv.tvinput.channel.info.ChannelInfo;
import lib.core.iptv.tvinput.channel.info.ChannelInfoImpl;
import lib.core.iptv.tvinput.channel.info.ChannelInfoSource;
import lib.core.iptv.tvinput.playback.ScaleModes;
import lib.core.iptv.tvinput.playback.session.CurrentChannelRequest;
import lib.core.iptv.tvinput.playback.session.SessionClient;
import lib.core.ui.errors.ErrorUi;
import lib.core.util.Checks;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContextMenuFragmentContainer extends c.n.b.f_2 {

    @Override
    public boolean a(g_2 preferenceFragment, Preference preference) {
        final Bundle args = preference.f();
        final String className = preference.p;
        Fragment fragment = getChildFragmentManager()
                .c()
                .a(requireActivity().getClassLoader(), className);
        fragment.setArguments(args);
        fragment.setTargetFragment(preferenceFragment, 0);

        // Fragments of type g_2 or c.t.f_2 go to a(fragment); any other is placed in
        // settings_dialog_container through a child transaction.
        if (fragment instanceof g_2 || fragment instanceof c.t.f_2) {
            a(fragment);
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            Fragment mainFragment = getChildFragmentManager().a(
                    "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT");

            // The main preference fragment is found by the tag leanback uses for it. It is passed
            // to transaction.a only when present and not already hidden.
            if (mainFragment != null && !mainFragment.isHidden()) {
                transaction.a(mainFragment);
            }

            transaction.a(R.id.settings_dialog_container, fragment);
            transaction.a((String) null);
            transaction.a();
        }

        // Every preference routed here is reported as handled.
        return true;
    }

    @Override
    public boolean a(g_2 preferenceFragment, PreferenceScreen preferenceScreen) {
        Fragment fragment = new ContextMenuPreferenceFragment();
        Bundle args = new Bundle(1);
        args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.o);
        fragment.setArguments(args);

        a(fragment);

        return true;
    }

    public static class ContextMenuPreferenceFragment extends c.n.b.e_2 {

        @Override
        public void onStart() {
            super.onStart();

            final ListPreference playbackScale = Objects.requireNonNull(
                    a(getString(by.rennelor.iptv4atv.R.string.prefs_context_menu_playback_scale_key)));

            String scaleModeName = ScaleModes.toValue(
                    ((PlaybackSettings) SettingsStore.get(requireContext())).scaleMode);

            log.trace("Forcing scale mode: {}", scaleModeName);
            playbackScale.e(scaleModeName);
        }

        /**
         * Logs the open-main event with no detail, then starts MainMenuActivity; returns true.
         */
        public boolean onOpenMainClick(Preference preference) {
            log.debug("Opening main menu from context menu");
            logEvent(by.rennelor.iptv4atv.R.string.a_context_menu_event_open_main, null);

            startActivity(new Intent(requireContext(), MainMenuActivity.class));
            return true;
        }

        public boolean onOpenInExternalPlayerClick(Preference preference) {
            log.debug("Sending current channel to external player");
            logEvent(by.rennelor.iptv4atv.R.string.a_context_menu_event_open_ext_player, null);

            // Opening externally requires a cached channel; before the session has reported one,
            // checkState fails.
            Checks.checkState(currentChannel != null, "Unknown current channel");
            // The session's current channel URI is combined through a(...) with a source built
            // from the cached currentChannel.
            o_2<Uri> source = getCurrentChannelUri().a(o_2.b(currentChannel));

            // Takes the first known channel info, or an empty value if there is none.
            i.d.k0.i_2<Uri, f0> toChannelInfo = uri -> new i.d.l0.e.b.r<>(
                    ChannelInfoSource.observe(uri, ChannelInfo.DEFAULT), 0L, e.i.a.b_2.b);

            // The resulting channel info goes to openInOtherPlayer. Any failure other than
            // cancellation is logged, reported, and shown under the open-in-other error title.
            new l_2<>(source, toChannelInfo).a(lifecycleProvider.B())
                    .a(i.d.h0.a.a_2.a())
                    .a((i.d.k0.g_2<e.i.a.b_2>) this::openInOtherPlayer,
                            error -> {
                                if (error instanceof CancellationException) {
                                    // Skip update Preference
                                    log.debug("Channel info listener was cancelled due lifecycle");
                                } else {
                                    log.error("Error while listening for channel info\n", error);
                                    Context context = requireContext();
                                    ErrorInfo.Builder errorInfo = ErrorInfo.from(error);
                                    errorInfo.title = by.rennelor.iptv4atv.R.string.err_open_in_other_general_title;
                                    ErrorUi.show(context, errorInfo);
                                    AnalyticsHolder.get().reportError(error);
                                }
                            });

            // The click counts as handled however the lookup ends.
            return true;
        }

        public boolean onDebugViewChange(Preference preference, Object newValue) {
            // Only Boolean values are accepted; the on or off label becomes the analytics detail,
            // and every such change returns true.
            Checks.checkArgument(newValue instanceof Boolean);
            boolean on = (Boolean) newValue;

            logEvent(by.rennelor.iptv4atv.R.string.a_context_menu_event_debug_view, requireContext().getString(
                    on ? by.rennelor.iptv4atv.R.string.a_label_on : by.rennelor.iptv4atv.R.string.a_label_off));

            return true;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // With no cached channel nothing is written, so the key is simply absent from the
            // saved state.
            if (currentChannel != null) {
                outState.putString(ARG_CACHED_CHANNEL, currentChannel.toString());
            }

            super.onSaveInstanceState(outState);
        }

        public static boolean isStartEvent(Lifecycle.Event event) throws Exception {
            // True only for ON_START; every other event returns false.
            return Lifecycle.Event.ON_START == event;
        }

        public q_2 currentChannelUpdates(Lifecycle.Event event) throws Exception {
            // The event argument is ignored; each call issues a fresh session request and applies
            // the ON_STOP transformer from lifecycleProvider.
            return getCurrentChannelUri().a(lifecycleProvider.a(Lifecycle.Event.ON_STOP));
        }

        public void onCurrentChannelError(Throwable error) throws Exception {
            // Three outcomes. Cancellation is logged only. A dead session keeps open-in-other
            // enabled only if a channel was cached earlier. Anything else is reported to analytics
            // without UI.
            if (error instanceof CancellationException) {
                // Skip update Preference
                log.debug("Session current channel listener was cancelled due lifecycle");
            } else if (error instanceof SessionClient.DeadSessionException) {
                log.debug("Session is dead. Last known response: {}", currentChannel);
                setOpenInOtherEnabled(currentChannel != null);
            } else {
                log.error("Error while listening for current channel from session\n", error);
                AnalyticsHolder.get().reportError(error);
                // No need to report ui error
            }
        }

        public final o_2<Uri> getCurrentChannelUri() {
            // The same request object both builds the session request and parses its Bundle
            // response into a string, which is then parsed into a Uri.
            final CurrentChannelRequest sessionBinder = new CurrentChannelRequest(null);
            o_2<Bundle> response = SessionClient.request(requireContext(), sessionBinder, null);
            return response
                    .b((i.d.k0.i_2<Bundle, String>) sessionBinder::parseResponse)
                    .b(Uri::parse);
        }

        public void cacheCurrentChannel(Uri uri) throws Exception {
            // Enables open-in-other unconditionally, since a channel is now known.
            log.debug("Cache current session channel: {}", uri);
            currentChannel = uri;
            setOpenInOtherEnabled(true);
        }

        // Polls the TV input service every 15 seconds until the fragment stops.
        public x serviceStatusUpdates(Lifecycle.Event event) throws Exception {
            final Context context = requireContext();
            TimeUnit unit = TimeUnit.SECONDS;
            // Ticks run on i.d.p0.a_2.b; each tick probes through q4.a with the application
            // context rather than the fragment's context, and the Boolean result is logged as
            // alive or not responding.
            a0 scheduler = i.d.p0.a_2.b;
            final Context applicationContext = context.getApplicationContext();

            return t.a(0L, 15L, unit, scheduler)
                    .e(tick -> q4.a(applicationContext, tick))
                    .b(isAlive -> log.debug("{} is {}", IptvTvInputService.class.getSimpleName(),
                            isAlive.booleanValue() ? "alive" : "not responding"))
                    .a((i.d.k0.g_2<Throwable>) error -> {
                        if (error instanceof CancellationException) {
                            log.debug("Service status listener was cancelled due lifecycle");
                        } else {
                            log.error("Error while listening for service status\n", error);
                            AnalyticsHolder.get().reportError(error);
                        }
                    })
                    .a(lifecycleProvider.a(Lifecycle.Event.ON_STOP));
        }

        public static void updateTroubleshootAlive(Preference troubleshootPreference, Boolean isAlive) throws Exception {
            // Alive sets the alive title and alive icon; not alive sets the dead summary and dead
            // icon. Both go through d(...) and b(...).
            troubleshootPreference.d(isAlive.booleanValue()
                    ? by.rennelor.iptv4atv.R.string.iptv_context_troubleshoot_tis_alive_title
                    : by.rennelor.iptv4atv.R.string.iptv_context_troubleshoot_tis_dead_summary);

            troubleshootPreference.b(isAlive.booleanValue()
                    ? by.rennelor.iptv4atv.R.drawable.ic_context_tis_alive
                    : by.rennelor.iptv4atv.R.drawable.ic_context_tis_dead);
        }

        public static void updateTroubleshootFailed(Preference troubleshootPreference, Throwable error) throws Exception {
            // The error is not inspected; any failure shows the failed summary with the same icon
            // as a dead service.
            troubleshootPreference.d(by.rennelor.iptv4atv.R.string.iptv_context_troubleshoot_tis_failed_summary);
            troubleshootPreference.b(by.rennelor.iptv4atv.R.drawable.ic_context_tis_dead);
        }

        public final void setOpenInOtherEnabled(boolean enabled) {
            // checkNotNull fails if the open-in-other key is missing from the current preference
            // screen.
            Preference preference = a(getString(by.rennelor.iptv4atv.R.string.prefs_context_menu_open_in_other_key));
            Checks.checkNotNull(preference);

            ((Preference) preference).c(enabled);
        }

        public void updateOpenInOtherPreference() throws Exception {
            // Enabled exactly when a channel URI has been cached, disabled while currentChannel is
            // null.
            setOpenInOtherEnabled(currentChannel != null);
        }

        public final void openInOtherPlayer(e.i.a.b_2<ChannelInfo> info) {
            Context context = requireContext();
            // An empty info result means no channel is known, so only an error is shown and no
            // intent is sent.
            if (info.a == null) {
                ErrorUi.show(context, by.rennelor.iptv4atv.R.string.err_open_in_other_no_current_channel);
                return;
            }

            // Assumes the info is a ChannelInfoImpl; any other implementation throws
            // ClassCastException here.
            ChannelInfoImpl channelInfo = (ChannelInfoImpl) info.a;

            // External players get no user agent, so warn when the channel has one.
            if (!Strings.isNullOrEmpty(channelInfo.userAgent)) {
                ErrorUi.show(context, by.rennelor.iptv4atv.R.string.err_open_in_other_user_agent_omitted, 0);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, channelInfo.uri);
            intent.setDataAndTypeAndNormalize(channelInfo.uri, "video/*");

            log.debug("Opening in other with: {}", intent);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                log.error("Failed to open in other\n", e);
                AnalyticsHolder.get().reportError(e);

                ErrorInfo.Builder errorInfo = ErrorInfo.from(e);
                errorInfo.title = by.rennelor.iptv4atv.R.string.err_open_in_other_no_activity_title;
                errorInfo.hint = by.rennelor.iptv4atv.R.string.err_open_in_other_no_activity_hint;
                ErrorUi.show(context, errorInfo);
            }
        }

        public final void logEvent(int action, String detail) {
            // The category is the context-menu label and the action is the given string resource;
            // detail may be null, as in the click handlers.
            AnalyticsHolder.get().logEvent(new ActionEvent(getString(by.rennelor.iptv4atv.R.string.a_context_menu),
                    getString(action),
                    detail
            ));
        }

        /**
         * Created once per fragment instance and shared by every chain that needs a lifecycle
         * transformer.
         */
        public final b_2<Lifecycle.Event> lifecycleProvider = new AndroidLifecycle(this);

        /**
         * Null until cacheCurrentChannel runs; it gates the open-in-other preference and the
         * external-player action.
         */
        public Uri currentChannel;

        /**
         * Key under which onSaveInstanceState stores the cached channel URI as a string.
         */
        private static final String ARG_CACHED_CHANNEL = "arg.cached.current.channel";
    }

    /**
     * True on Android 9 (API 28) and later.
     */
    public static final boolean isApi28OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    /**
     * Logger shared by the container and the nested preference fragment.
     */
    public static final Logger log = LoggerFactory.getLogger("ContextMenu");
}
