/*
 * Builds a guided settings screen with one parent action for the volume notification mode, whose
 * sub-actions are a description-only heading and one checkable choice per mode. Modes map to list
 * positions by VolumeNotificationMode ordinal, and volumeModeTitles and volumeModeDescriptions are
 * indexed the same way. h0 loads UiPrefs before super.h0, and p1 reads the current mode to check a
 * choice and set the parent's subtitle. z1 stores a newly chosen mode, refreshes the subtitle of
 * action 100 and emits an analytics event.
 */
package by.rennelor.iptv4atv.tvinput.ui.settings;

import android.content.Context;
import android.os.Bundle;

import b.m.p.i_2;
import b.m.p.j_2;
import b.m.p.o_2;

import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.soltedor.R;

import core.app.analytics.events.SettingEvent;
import core.app.checks.Checks;
import core.app.iptv.prefs.UiPrefs;
import core.app.iptv.tvinput.configs.ui.VolumeNotificationMode;
import core.app.screen.ScreenInfo;

import d.e.b.b.a0;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.base.util.common.Helpers;

/**
 * Settings screen to adjust UI behavior. Adjustable value is volume notifications mode.
 */
public class SettingsUiFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger("SettingsPlaybackFragment");

    private static final int VIEW_TYPE_DESCRIPTION = 100;

    /**
     * The presenter from q1 turns the heading sub-action with this ID into VIEW_TYPE_DESCRIPTION.
     */
    private static final int ACTION_ID_TITLE = 1000; // title
    /**
     * Mode choice i gets the ID ACTION_ID_LANGUAGES_START + i, so the choice at index 1 is 10001.
     */
    private static final int ACTION_ID_LANGUAGES_START = 10000;

    /**
     * Index i must match the VolumeNotificationMode with ordinal i, since p1 compares ordinals to
     * indexes and z1 uses values()[idx]; volumeModeDescriptions must have the same length and
     * order.
     */
    public static final int[] volumeModeTitles = {
        R.string.iptv_settings_ui_volume_notification_mode_hide,
        R.string.iptv_settings_ui_volume_notification_mode_important,
        R.string.iptv_settings_ui_volume_notification_mode_always,
    };

    public static final int[] volumeModeDescriptions = {
        R.string.iptv_settings_ui_volume_notification_mode_hide_desc,
        R.string.iptv_settings_ui_volume_notification_mode_important_desc,
        R.string.iptv_settings_ui_volume_notification_mode_always_desc,
    };


    /**
     * Assigned in h0 before super.h0, and read by p1 and written by z1.
     */
    public UiPrefs volumeModeSetting;

    static {
        Checks.checkState(true);
        Checks.checkState(true);
        Checks.checkState(true);
    }

    @Override
    public void D0() {
        super.D0();
        b0.l = new ScreenInfo();
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        volumeModeSetting = Helpers.uiPrefs();
        super.h0(savedInstanceState);
    }

    @Override
    public void p1(List<j_2> actions, Bundle savedInstanceState) {
        Context rootContext = O0();
        VolumeNotificationMode current = volumeModeSetting.volumeNotificationMode.get();
        a0.a_2 builder = a0.z(volumeModeTitles.length);

        j_2.a_2 titleAction = new j_2.a_2(rootContext);
        titleAction.b_4 = ACTION_ID_TITLE;
        titleAction.e(R.string.iptv_settings_ui_volume_notifications_mode_explained_title);
        titleAction.m(true);
        titleAction.k(true);
        titleAction.h(false);
        builder.f(titleAction.p());

        // -1 means that no index has matched the stored mode yet.
        int checkedIndex = -1;

        final int length = volumeModeTitles.length;
        for (int i = 0; i != length; ++i) {
            // With the stored mode at ordinal 2, only choice 10002 is checked and checkedIndex
            // becomes 2.
            boolean selected = current.ordinal() == i;

            j_2.a_2 modeAction = new j_2.a_2(rootContext);
            modeAction.b_4 = ACTION_ID_LANGUAGES_START + i;
            modeAction.o(volumeModeTitles[i]);
            modeAction.m(true);
            modeAction.e(volumeModeDescriptions[i]);
            modeAction.c(selected);
            modeAction.b(1);
            builder.f(modeAction.p());

            if (selected) {
                checkedIndex = i;
            }
        }

        // If the stored mode's ordinal has no matching index, checkState fails here before the
        // parent action is built.
        Checks.checkState(checkedIndex != -1);

        j_2.a_2 modeSelectAction = new j_2.a_2(rootContext);
        // 100 is the fixed ID of the parent action, which z1 looks up again to refresh its
        // subtitle.
        modeSelectAction.b_4 = 100L;
        modeSelectAction.o(R.string.iptv_settings_ui_volume_notifications_mode_title);
        // The subtitle starts as the title of the checked mode, for example the "important" title
        // for ordinal 1.
        modeSelectAction.e(volumeModeTitles[checkedIndex]);
        modeSelectAction.o = builder.i();
        // Only the parent action is added to the screen; the heading and the choices sit inside
        // it.
        actions.addAll(a0.P(modeSelectAction.p()));
    }

    @Override
    public o_2 q1() {
        return new o_2() {

            @Override
            public int d(j_2 action) {
                // Only the heading gets VIEW_TYPE_DESCRIPTION, which selects the description-only
                // layout below.
                if (((int) action.a) == ACTION_ID_TITLE) {
                    return VIEW_TYPE_DESCRIPTION;
                } else {
                    return super.d(action);
                }
            }

            @Override
            public int k(int viewType) {
                if (viewType == VIEW_TYPE_DESCRIPTION) {
                    return R.layout.guidedactions_description_only;
                } else {
                    return super.k(viewType);
                }
            }
        };
    }

    @Override
    public i_2.a_2 t1(Bundle savedInstanceState) {
        return new i_2.a_2(
            R(R.string.iptv_settings_ui_title),
            null,
            R(R.string.iptv_settings_landing_title),
            O0().getDrawable(R.drawable.ic_settings_ui)
        );
    }

    @Override
    public boolean z1(j_2 action) {
        int actionId = (int) action.a;

        // Choice IDs are matched by scanning indexes, so ID 10001 yields idx 1 and the mode at
        // ordinal 1.
        for (int idx = 0; idx != volumeModeTitles.length; ++idx) {
            if (actionId == ACTION_ID_LANGUAGES_START + idx) {
                final VolumeNotificationMode newMode = VolumeNotificationMode.values()[idx];

                log.debug("New volume mode selected: {}", newMode);

                // The new mode is persisted before the UI is updated, so a later p1 checks this
                // choice.
                volumeModeSetting.volumeNotificationMode.set(newMode);

                Context context = O0();

                // update the subtitle with a new one
                i1(100L).d = context.getString(volumeModeTitles[idx]);
                o1(j1(100L));

                // The event is sent only when analyticsEvents is set, and carries the mode's enum
                // name in lower case.
                h.c.r0.b_2<Object> actionSubject = analyticsEvents;
                if (actionSubject != null) {
                    actionSubject.e(new SettingEvent(
                        R(R.string.a_settings_ui_category),
                        R(R.string.a_settings_ui_volume_notifications_mode),
                        newMode.name().toLowerCase()
                    ));
                }
                return true;
            }
        }

        // IDs outside the choice range, including the heading and the parent action, are left
        // unhandled.
        return false;
    }
}
