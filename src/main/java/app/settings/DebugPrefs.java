/*
 * Groups six debug preferences, each a FixedPreference built from a key string resource and a
 * default. canRecord and playerForceFullRelease default to CanRecordMode.AUTO, and the other four
 * default to Boolean.FALSE.
 */
package app.settings;

import android.content.Context;

import by.rennelor.soltedor.R;

import prefs.store.FixedPreference;

public final class DebugPrefs {

    /**
     * The fields use the raw FixedPreference type, so each value type is set only by the default
     * passed in the constructor.
     */
    public final FixedPreference canRecord;

    public final FixedPreference timeShiftForceDisable;

    public final FixedPreference playerForceFullRelease;

    public final FixedPreference mediaInfoForChannelsDisable;

    public final FixedPreference mediaInfoForProgramsDisable;

    public final FixedPreference curProgramTrackingDisable;

    /**
     * AUTO is the default used here, alongside FORCE_ENABLE and FORCE_DISABLE.
     */
    public enum CanRecordMode {
        AUTO, FORCE_ENABLE, FORCE_DISABLE
    }

    /**
     * Each key is read from resources through ctx during construction, so ctx must be able to
     * resolve these strings.
     */
    public DebugPrefs(Context ctx) {

        canRecord = new FixedPreference<>(
                ctx.getString(R.string.prefs_debug_can_record),
                CanRecordMode.AUTO);

        timeShiftForceDisable = new FixedPreference<>(
                ctx.getString(R.string.prefs_debug_time_shift_force_disable),
                Boolean.FALSE);

        playerForceFullRelease = new FixedPreference<>(
                ctx.getString(R.string.prefs_debug_player_force_full_release),
                CanRecordMode.AUTO);

        mediaInfoForChannelsDisable = new FixedPreference<>(
                ctx.getString(R.string.prefs_debug_media_info_for_channels_disable),
                Boolean.FALSE);

        mediaInfoForProgramsDisable = new FixedPreference<>(
                ctx.getString(R.string.prefs_debug_media_info_for_programs_disable),
                Boolean.FALSE);

        curProgramTrackingDisable = new FixedPreference<>(
                ctx.getString(R.string.prefs_debug_cur_program_tracking_disable),
                Boolean.FALSE);
    }
}
