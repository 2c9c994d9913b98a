/*
 * Builds a leanback guided-step debug settings screen from DebugPrefs. It has two radio sub-lists,
 * can-record and player full release, each offering every CanRecordMode constant. It also has four
 * checkboxes for time-shift force disable, channel media info, program media info and current
 * program tracking. Enum options get ids base + ordinal through addEnumOptions, and
 * onSubGuidedActionClicked reverses that by scanning ordinals, while checkbox clicks arrive in
 * onGuidedActionClicked keyed by fixed ids. Each change is written to its pref and reported as a
 * user action. The two media-info checkboxes also depend on the EPG info publisher remote config.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import analytics.Analytics;


import app.events.UserAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.settings.DebugPrefs;
import app.settings.DebugPrefs.CanRecordMode;

public final class SettingsDebugFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsPlaybackFragment");

    /*
     * Action identifiers
     */

    public static final long CAN_RECORD_ID = 101;
    /**
     * Fixed ids for the top-level rows; values need not follow row order.
     */
    public static final long PLAYER_RELEASE_ID = 103;

    public static final long TIME_SHIFT_DISABLE_ID = 102;
    public static final long MEDIA_INFO_CHANNELS_ID = 104;
    public static final long MEDIA_INFO_PROGRAMS_ID = 105;
    public static final long CUR_PROGRAM_TRACKING_ID = 106;

    /**
     * Can-record option i gets id 200 + i and player-release option i gets 400 + i. The two ranges
     * stay apart as long as CanRecordMode has fewer than 200 constants.
     */
    public static final long CAN_RECORD_BASE_ID = 200;
    public static final long PLAYER_RELEASE_BASE_ID = 400;

    /**
     * Assigned in onCreate and read by every builder and click handler here.
     */
    public DebugPrefs debugSettings;

    @Override
    public final void onCreateActions(List<GuidedAction> actions,
                         Bundle savedInstanceState) {
        /*
          Can record
         */

        DebugPrefs.CanRecordMode canRecordModeSetting =
                (DebugPrefs.CanRecordMode) debugSettings.canRecord.value;
        GuidedAction.Builder canRecord = new GuidedAction.Builder(requireContext());
        canRecord.id(CAN_RECORD_ID);
        canRecord.title(R.string.iptv_settings_debug_can_record_title);
        // Attaches one radio option per enum constant and sets this row's description to the
        // current mode's name.
        addEnumOptions(canRecord, canRecordModeSetting, CAN_RECORD_BASE_ID);
        GuidedAction canRecordAction = canRecord.build();

        /*
          Player force full release
         */

        DebugPrefs.CanRecordMode playerFullReleaseMode =
                (DebugPrefs.CanRecordMode) debugSettings.playerForceFullRelease.value;
        GuidedAction.Builder playerFullRelease = new GuidedAction.Builder(requireContext());
        playerFullRelease.id(PLAYER_RELEASE_ID);
        playerFullRelease.title(R.string.iptv_settings_debug_player_full_release_title);
        addEnumOptions(playerFullRelease, playerFullReleaseMode, PLAYER_RELEASE_BASE_ID);
        GuidedAction playerFullReleaseAction = playerFullRelease.build();

        /*
          Time shift force disable
         */

        Context timeShiftContext = requireContext();
        boolean forceDisabled = (Boolean) debugSettings.timeShiftForceDisable.value;

        GuidedAction.Builder timeShift = new GuidedAction.Builder(timeShiftContext);
        timeShift.id(TIME_SHIFT_DISABLE_ID);
        timeShift.title(R.string.iptv_settings_debug_time_shift_force_disable_title);
        timeShift.checked(forceDisabled);
        // Check-set id -1 is leanback's checkbox set, so each of these rows toggles on its own.
        timeShift.checkSetId(-1);
        GuidedAction timeShiftAction = timeShift.build();

        /*
          Media info for channels disable
         */

        Context channelsContext = requireContext();
        boolean mediaInfoForChannelsDisable = (Boolean) debugSettings.mediaInfoForChannelsDisable.value;
        EpgInfoPublisherConfig channelsConfig =
                (EpgInfoPublisherConfig) Analytics.instance.configs.getEpgInfoPublisherConfig().getValue();
        boolean enabledForChannels = channelsConfig.enabledForChannels();

        GuidedAction.Builder mediaInfoForChannels = new GuidedAction.Builder(channelsContext);
        mediaInfoForChannels.id(MEDIA_INFO_CHANNELS_ID);
        mediaInfoForChannels.title(R.string.iptv_settings_media_info_for_channels_disable_title);
        // Shown checked if the user disabled it or the remote config does not enable channels.
        // With config off the row is also disabled, so it shows checked and cannot be toggled.
        mediaInfoForChannels.checked(mediaInfoForChannelsDisable || !enabledForChannels);
        mediaInfoForChannels.checkSetId(-1);
        mediaInfoForChannels.enabled(enabledForChannels);
        GuidedAction mediaInfoForChannelsAction = mediaInfoForChannels.build();

        /*
          Media info for programs disable
         */

        Context programsContext = requireContext();
        boolean mediaInfoForProgramsDisable = (Boolean) debugSettings.mediaInfoForProgramsDisable.value;
        EpgInfoPublisherConfig programsConfig =
                (EpgInfoPublisherConfig) Analytics.instance.configs.getEpgInfoPublisherConfig().getValue();
        boolean enabledForPrograms = programsConfig.enabledForPrograms();

        GuidedAction.Builder mediaInfoForPrograms = new GuidedAction.Builder(programsContext);
        mediaInfoForPrograms.id(MEDIA_INFO_PROGRAMS_ID);
        mediaInfoForPrograms.title(R.string.iptv_settings_media_info_for_programs_disable_title);
        // Same rule as the channel row, driven by the programs flag of a freshly read config
        // value.
        mediaInfoForPrograms.checked(mediaInfoForProgramsDisable || !enabledForPrograms);
        mediaInfoForPrograms.checkSetId(-1);
        mediaInfoForPrograms.enabled(enabledForPrograms);
        GuidedAction mediaInfoForProgramsAction = mediaInfoForPrograms.build();

        /*
          Current program tracking disable
         */

        Context trackingContext = requireContext();
        boolean curProgramTrackingDisable = (Boolean) debugSettings.curProgramTrackingDisable.value;

        GuidedAction.Builder curProgramTracking = new GuidedAction.Builder(trackingContext);
        curProgramTracking.id(CUR_PROGRAM_TRACKING_ID);
        curProgramTracking.title(R.string.iptv_settings_cur_program_tracking_disable_title);
        curProgramTracking.checked(curProgramTrackingDisable);
        curProgramTracking.checkSetId(-1);

        // Row order on screen is fixed by this list, not by the id values.
        actions.addAll(ImmutableList.of(canRecordAction, playerFullReleaseAction, timeShiftAction,
                mediaInfoForChannelsAction, mediaInfoForProgramsAction, curProgramTracking.build()));
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.iptv_settings_debug_title),
                null,
                getString(R.string.iptv_settings_landing_title),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_debug)
        );
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        // Handles only the four checkbox rows; the enum rows expand sub-actions and are handled in
        // onSubGuidedActionClicked.
        long id = action.getId();

        /*
          Time shift force disable pref
         */

        if (id == TIME_SHIFT_DISABLE_ID) {
            // Reads the checked state leanback reports for the clicked checkbox and stores it as
            // the new pref value.
            boolean isChecked = action.isChecked();

            LOG.debug("New time-shift force disable selected: {}", isChecked);

            debugSettings.timeShiftForceDisable.set(isChecked);
            trackUserAction(new UserAction(
                    getString(R.string.a_settings_debug_category),
                    getString(R.string.a_settings_debug_time_shift_force_disabled),
                    getString(isChecked ? R.string.a_label_on : R.string.a_label_off)
            ));

            // Each branch returns so that only one pref is written per click.
            return;
        }

        if (id == MEDIA_INFO_CHANNELS_ID) {
            boolean isChecked = action.isChecked();

            LOG.debug("New media info (channels) force disable selected: {}", isChecked);

            debugSettings.mediaInfoForChannelsDisable.set(isChecked);
            trackUserAction(new UserAction(
                    getString(R.string.a_settings_debug_category),
                    getString(R.string.a_settings_media_info_for_channels_disabled),
                    getString(isChecked ? R.string.a_label_on : R.string.a_label_off)
            ));

            return;
        }

        if (id == MEDIA_INFO_PROGRAMS_ID) {
            boolean isChecked = action.isChecked();

            LOG.debug("New epg media info (programs) force disable selected: {}", isChecked);

            debugSettings.mediaInfoForProgramsDisable.set(isChecked);
            trackUserAction(new UserAction(
                    getString(R.string.a_settings_debug_category),
                    getString(R.string.a_settings_media_info_for_programs_disabled),
                    getString(isChecked ? R.string.a_label_on : R.string.a_label_off)
            ));

            return;
        }

        // Last branch needs no return; any other id falls through and does nothing.
        if (id == CUR_PROGRAM_TRACKING_ID) {
            boolean isChecked = action.isChecked();

            LOG.debug("New current program tracking force disable selected: {}", isChecked);

            debugSettings.curProgramTrackingDisable.set(isChecked);
            trackUserAction(new UserAction(
                    getString(R.string.a_settings_debug_category),
                    getString(R.string.a_settings_cur_program_tracking_disabled),
                    getString(isChecked ? R.string.a_label_on : R.string.a_label_off)
            ));
        }
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        long id = action.getId();

        // Each ordinal is tested against both id ranges: id 402 fails 200 + 2 and matches 400 + 2.
        for (int i = 0; i < DebugPrefs.CanRecordMode.values().length; ++i) {

            if (id == CAN_RECORD_BASE_ID + i) {
                DebugPrefs.CanRecordMode newCanRecordMode =
                        DebugPrefs.CanRecordMode.values()[i];

                LOG.debug("New canRecord mode selected: {}", newCanRecordMode);

                debugSettings.canRecord.set(newCanRecordMode);

                // Rewrites the parent row's description to the new mode name and notifies its
                // position so the visible row redraws.
                GuidedAction mainAction = findActionById(CAN_RECORD_ID);
                mainAction.setDescription(newCanRecordMode.name());
                notifyActionChanged(findActionPositionById(CAN_RECORD_ID));

                trackUserAction(new UserAction(
                        getString(R.string.a_settings_debug_category),
                        getString(R.string.a_settings_debug_can_record),
                        newCanRecordMode.name().toLowerCase()
                ));

                // In leanback, returning true collapses the expanded sub-list.
                return true;
            }

            if (id == PLAYER_RELEASE_BASE_ID + i) {
                DebugPrefs.CanRecordMode newPlayerRelease =
                        DebugPrefs.CanRecordMode.values()[i];

                LOG.debug("New player force-release selected: {}", newPlayerRelease);

                debugSettings.playerForceFullRelease.set(newPlayerRelease);

                trackUserAction(new UserAction(
                        getString(R.string.a_settings_debug_category),
                        getString(R.string.a_settings_debug_player_full_release),
                        newPlayerRelease.name().toLowerCase()
                ));
                return true;
            }
        }

        // Ids in neither range are left unhandled.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Assertions.checkState(false);

        // Fetched before super.onCreate so the fields are set before actions are built.
        debugSettings = Analytics.instance.component.getDebugPrefs();
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds one radio option per CanRecordMode constant to the given row, with id baseValue +
     * ordinal: base 400 and ordinal 1 give 401. The option whose ordinal equals toUse's is
     * checked, and that constant's name becomes the row description. toUse must be non-null
     * because its ordinal is read. The state check confirms that exactly one option was matched
     * before the description is looked up by that index.
     */
    public final void addEnumOptions(GuidedAction.Builder builder,
                                     CanRecordMode toUse,
                                     long baseValue) {
        Context context = requireContext();
        CanRecordMode[] values = CanRecordMode.values();

        ImmutableList.Builder<GuidedAction> options = ImmutableList.builderWithExpectedSize(values.length);
        int checkedId = -1;

        for (int i = 0; i < values.length; ++i) {
            boolean isChecked = toUse.ordinal() == i;

            GuidedAction.Builder option = new GuidedAction.Builder(context);
            option.id(baseValue + i);
            option.title(values[i].name());
            option.checked(isChecked);
            option.checkSetId(1);
            options.add(option.build());

            if (isChecked) {
                checkedId = i;
            }
        }

        Assertions.checkState(checkedId != -1);

        builder.description(values[checkedId].name());
        builder.subActions(options.build());
    }
}
