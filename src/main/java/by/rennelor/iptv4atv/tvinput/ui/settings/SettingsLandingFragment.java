/*
 * Top-level settings menu. Its playback and udpxy entries open sub-screens through b(). Its
 * restore-default entry has a single confirm sub-action, which e() handles by overwriting the
 * stored player settings with builder defaults and emitting an analytics ActionEvent.
 */
package by.rennelor.iptv4atv.tvinput.ui.settings;

import android.content.Context;
import android.os.Bundle;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.a.c_2;
import c.n.d.i_2;
import c.n.d.j_2;

import lib.common.analytics.events.ActionEvent;
import lib.common.player.settings.model.PlayerSettings;
import lib.common.player.storage.PlayerSettingsStore;

import e.f.b.c.d0;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsLandingFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("SettingsLandingFragment");

    /**
     * b() opens sub-screens for these ids, and e() acts on the confirm id.
     */
    private static final int ACTION_ID_PLAYBACK = 1000;
    private static final int ACTION_ID_UDPXY = 1001;

    private static final int ACTION_ID_RESTORE_DEFAULT_CONFIRM = 2000;

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        return new i_2.a_2(
                getString(R.string.iptv_settings_landing_title),
                "",
                getString(R.string.iptv_main_landing_title),
                requireContext().getDrawable(R.drawable.ic_settings_landing));
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        Context context = requireContext();

        j_2.a_2 playbackBuilder = new j_2.a_2(context);
        playbackBuilder.b = ACTION_ID_PLAYBACK;
        playbackBuilder.d(R.string.iptv_settings_playback_action_title);
        playbackBuilder.b(R.string.iptv_settings_playback_action_desc);
        playbackBuilder.g(true);
        playbackBuilder.e(true);
        actions.add(playbackBuilder.b());

        j_2.a_2 udpxyBuilder = new j_2.a_2(context);
        udpxyBuilder.b = ACTION_ID_UDPXY;
        udpxyBuilder.d(R.string.iptv_settings_udproxy_action_title);
        udpxyBuilder.b(R.string.iptv_settings_udproxy_action_desc);
        udpxyBuilder.g(true);
        udpxyBuilder.e(true);
        actions.add(udpxyBuilder.b());

        // The parent entry gets no id. Only its confirm child is handled, in e().
        j_2.a_2 restoreDefaultBuilder = new j_2.a_2(context);
        restoreDefaultBuilder.d(R.string.iptv_settings_playback_restore_default);
        restoreDefaultBuilder.b(R.string.iptv_settings_playback_restore_default_desc);
        j_2.a_2 confirmBuilder = new j_2.a_2(context);
        confirmBuilder.b = ACTION_ID_RESTORE_DEFAULT_CONFIRM;
        confirmBuilder.d(R.string.iptv_settings_playback_restore_default_confirm);
        restoreDefaultBuilder.o = d0.b(confirmBuilder.b());
        actions.add(restoreDefaultBuilder.b());
    }

    @Override
    public void b(j_2 action) {
        // Ids other than the two navigation entries are ignored here.
        switch ((int) action.a) {
            case ACTION_ID_PLAYBACK:
                c_2.a(requireFragmentManager(), new SettingsPlaybackFragment());
                break;

            case ACTION_ID_UDPXY:
                c_2.a(requireFragmentManager(), new SettingsUdpxyFragment());
                break;
        }
    }

    @Override
    public boolean e(j_2 action) {
        switch ((int) action.a) {
            case ACTION_ID_RESTORE_DEFAULT_CONFIRM: {
                Context context = requireContext();
                // The previous settings are loaded only so the log line can show what was
                // replaced.
                PlayerSettings current = PlayerSettingsStore.load(context);
                // Defaults come from an empty builder.
                PlayerSettings defaultSettings = PlayerSettings.builder().build();

                logger.info("Restoring default playback settings: {}. Was: {}", defaultSettings, current);

                PlayerSettingsStore.save(context, defaultSettings);
                ActionEvent event = ActionEvent.create(getString(R.string.a_main_category),
                        getString(R.string.a_settings_restore_default));
                i.d.q0.b_2<Object> subject = this.lifecycleSubject;
                if (subject != null) {
                    subject.a(event);
                }
                // True after a confirmed restore, false for any other sub-action id.
                return true;
            }
        }
        return false;
    }
}
