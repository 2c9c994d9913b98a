/*
 * Builds the top-level playback settings step: a link to network settings, a scale-mode picker, a
 * row made by createEditableAction, and a link to expert settings. onCreate sets the settings
 * store that the other callbacks read. onCreateActions builds the rows from the stored
 * PlayerSettings and records which scale option is checked. onSubGuidedActionClicked writes a
 * newly chosen scale mode back to the store, updates the row summary and logs a UserAction.
 * onGuidedActionClicked only pushes the network or expert steps.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import device.BuildFlags;
import device.DeviceInfo;

import app.events.UserAction;

import helpers.ArrayUtils;

import player.settings.PlayerSettings;
import player.settings.PlayerSettingsValue;

import prefs.store.CachedPreference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;

public final class SettingsPlaybackFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsPlaybackFragment");

    /**
     * Static final, so it is read once when the class loads; it adds a warning to the option for
     * mode 3.
     */
    public static final boolean sonyIssueFlag = DeviceInfo.IS_BRAVIA;

    /**
     * Same value as BUFFER_SIZE_ACTION_ID in SettingsNetworkFragment; ids only need to be unique
     * within one step.
     */
    public static final long NETWORK_ACTION_ID = 200L;

    public static final long SCALE_MODE_ACTION_ID = 300L;
    public static final long SCALE_OPTION_ID_BASE = 301L;

    public static final long EXPERT_ACTION_ID = 400L;

    /**
     * Assigned in onCreate before the superclass call; get() is cast to PlayerSettings on each
     * read.
     */
    public CachedPreference settingsProvider;

    // Scale mode settings.
    public int selectedScaleModeIndex = -1;

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        final GuidedAction networkAction;
        {
            final GuidedAction.Builder networkSettingsBuilder = new GuidedAction.Builder(requireContext());
            networkSettingsBuilder.id(NETWORK_ACTION_ID);
            networkSettingsBuilder.title(getString(R.string.iptv_settings_network_action_title));
            networkSettingsBuilder.description(getString(R.string.iptv_settings_network_action_desc));
            networkSettingsBuilder.hasNext(true);
            networkSettingsBuilder.icon(R.drawable.ic_settings_action_network);

            networkAction = networkSettingsBuilder.build();
        }

        final Context context = requireContext();

        final GuidedAction scaleModeAction;
        {
            final PlayerSettings settings = (PlayerSettings) settingsProvider.get();

            final GuidedAction.Builder scaleMode = new GuidedAction.Builder(context);
            scaleMode.id(SCALE_MODE_ACTION_ID);
            scaleMode.title(R.string.iptv_settings_playback_scale_mode_title);
            scaleMode.multilineDescription(true);
            scaleMode.icon(R.drawable.ic_setup_action_scale_mode);

            // Only the first 4 entries are read, so the loop expects the array to have at least 4.
            final int[] variants = ArrayUtils.SCALE_MODES;
            selectedScaleModeIndex = -1;
            ImmutableList.Builder scaleVariants = ImmutableList.builderWithExpectedSize(4);

            for (int idx = 0; idx < 4; idx++) {
                final int mode = variants[idx];

                final GuidedAction.Builder option = new GuidedAction.Builder(context);
                option.id(SCALE_OPTION_ID_BASE + idx);
                option.title(ArrayUtils.scaleModeLabel(context, mode));
                option.checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID);

                // Mode 0 is always selectable; every other mode is selectable only when
                // BuildFlags.scaleModesSupported is true. For example, with the flag false, the
                // three non-zero options are disabled and info-only.
                final boolean enabled = mode == 0 || BuildFlags.scaleModesSupported;

                final boolean checked;
                if (enabled) {
                    // Matched by mode value, not by index, so the stored mode decides which option
                    // is checked.
                    checked = settings.getScaleMode() == mode;

                    option.checked(checked);

                    // known issue on Sony devices
                    final boolean sonyIssue = mode == 3 && sonyIssueFlag;
                    if (sonyIssue) {
                        option.icon(R.drawable.ic_action_warning);
                        option.multilineDescription(true);
                        option.description(R.string.iptv_settings_playback_scale_sony_issue);
                    }
                } else {
                    // not supported
                    option.enabled(false);
                    option.infoOnly(true);
                    option.description(R.string.iptv_settings_playback_scale_unavailable);

                    // A disabled option is never checked, even if the stored mode equals its
                    // value.
                    checked = false;
                }

                scaleVariants.add(option.build());

                if (checked) {
                    selectedScaleModeIndex = idx;
                }
            }

            // The summary comes from the stored mode directly, so it still shows a mode whose
            // option is disabled.
            scaleMode.description(ArrayUtils.scaleModeLabel(context, settings.getScaleMode()));
            scaleMode.subActions(scaleVariants.build());
            scaleModeAction = scaleMode.build();
        }

        final GuidedAction legacyTvDecoderAction = createEditableAction();

        final GuidedAction expertSettingsAction;
        {
            final GuidedAction.Builder expertSettingsBuilder = new GuidedAction.Builder(requireContext());
            expertSettingsBuilder.id(EXPERT_ACTION_ID);
            expertSettingsBuilder.title(getString(R.string.iptv_settings_expert_title));
            expertSettingsBuilder.description(getString(R.string.iptv_settings_expert_desc));
            expertSettingsBuilder.hasNext(true);
            expertSettingsBuilder.icon(R.drawable.ic_settings_action_expert);

            expertSettingsAction = expertSettingsBuilder.build();
        }

        // A null action fails here instead of being added.
        actions.addAll(ImmutableList.of(
                networkAction,
                scaleModeAction,
                legacyTvDecoderAction,
                expertSettingsAction));
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String breadcrumb = getString(R.string.iptv_settings_playback_title);
        final String title = null;
        final String description = getString(R.string.iptv_settings_landing_title);

        return new GuidanceStylist.Guidance(
                breadcrumb,
                title,
                description,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_playback));
    }

    /**
     * Only the two hasNext rows react here. A click on any other row, including the scale-mode
     * row, does nothing in this method.
     */
    @Override
    public final void onGuidedActionClicked(GuidedAction action) {

        final long actionId = action.getId();

        if (actionId == EXPERT_ACTION_ID) {
            final GuidedStepSupportFragment expertSettingsFragment = new SettingsExpertFragment();
            GuidedStepSupportFragment.add(getParentFragmentManager(), expertSettingsFragment);

        } else if (actionId == NETWORK_ACTION_ID) {
            final GuidedStepSupportFragment fragment = new SettingsNetworkFragment();
            GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);
        }
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {

        final long actionId = action.getId();
        final int[] variants = ArrayUtils.SCALE_MODES;

        // This uses the same fixed count and id base as onCreateActions, so an id maps back to the index it was
        // built with.
        for (int idx = 0; idx < 4; ++idx) {

            if (actionId == SCALE_OPTION_ID_BASE + idx) {

                // A repeated choice only logs, and it still returns true below so the submenu
                // treats the click as handled.
                if (selectedScaleModeIndex == idx) {
                    LOG.debug("No changes in scale mode: {}",
                              ArrayUtils.scaleModeName(variants[idx]));
                } else {
                    final int scaleMode = variants[idx];

                    LOG.debug("New scale mode selected: {} (was: {})",
                              ArrayUtils.scaleModeName(scaleMode),
                              selectedScaleModeIndex == -1 ? "-" : ArrayUtils.scaleModeName(variants[selectedScaleModeIndex]));

                    // Updated before the store write, so the next click compares against the new
                    // choice.
                    selectedScaleModeIndex = idx;

                    final PlayerSettingsValue.PlayerSettingsBuilder settingsBuilder =
                            ((PlayerSettings) settingsProvider.get()).toBuilder();
                    settingsBuilder.scaleMode = scaleMode;
                    settingsBuilder.initBits |= 8;
                    // set() stores a copy rebuilt from the current settings, with only the scale
                    // mode replaced.
                    settingsProvider.set(settingsBuilder.build());

                    final Action scaleModeAction = findActionById(SCALE_MODE_ACTION_ID);
                    // Label2 is the row's summary, so this keeps the parent row in step with the
                    // stored mode without rebuilding the actions.
                    scaleModeAction.setLabel2(ArrayUtils.scaleModeLabel(requireContext(), scaleMode));

                    notifyActionChanged(findActionPositionById(SCALE_MODE_ACTION_ID));

                    logUserAction(new UserAction(
                            getString(R.string.a_main_category),
                            getString(R.string.a_settings_playback_scale_selected),
                            ArrayUtils.scaleModeName(scaleMode)));
                }
                return true;
            }
        }

        // Reached for any id outside SCALE_OPTION_ID_BASE to SCALE_OPTION_ID_BASE + 3.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        settingsProvider = Analytics.instance.component.getPlayerSettingsStore().preference;

        // settingsProvider is assigned before the superclass call, since the action callbacks read it.
        super.onCreate(savedInstanceState);
    }
}
