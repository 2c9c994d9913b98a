/*
 * Builds a leanback guided-step screen for network playback settings: a buffer-size picker, links
 * to the udpxy and user-agent screens, and two expert checkboxes (single connection and timed
 * forced-insecure connections). onCreate fills the fields that later callbacks read: the settings
 * store, three parallel resource arrays and the forced-insecure period. onCreateActions draws the
 * rows from the current PlayerSettings. The click callbacks then write a rebuilt PlayerSettings
 * back through the same store, refresh the affected row and log a UserAction. Each change re-reads
 * the store first, so it starts from the latest stored value rather than from the one the rows
 * were built from.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import checks.Assertions;

import enums.FlatBufferEnums;

import app.events.UserAction;

import helpers.ArrayUtils;

import player.settings.ExpertSettingsValue;
import player.settings.NetworkSettings;
import player.settings.NetworkSettingsValue;
import player.settings.PlayerSettings;
import player.settings.PlayerSettingsValue;

import prefs.store.CachedPreference;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;

public final class SettingsNetworkFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsNetworkFragment");

    public static final long BUFFER_SIZE_ACTION_ID = 200L;
    /**
     * Each buffer option's id is this base plus its index in bufferSizeLabels; for example, index
     * 2 gets id 203. onSubGuidedActionClicked reverses the same formula.
     */
    public static final long BUFFER_SIZE_OPTION_ID_BASE = 201L;

    public static final long UDPXY_ACTION_ID = 300L;
    public static final long USER_AGENT_ACTION_ID = 301L;
    public static final long SINGLE_CONNECTION_ACTION_ID = 302L;
    public static final long FORCE_INSECURE_ACTION_ID = 303L;

    /**
     * Assigned in onCreate; every read casts get() to PlayerSettings, and each change is stored
     * with set().
     */
    public CachedPreference settingsProvider;

    // Playback buffer settings.
    public int[] bufferMsValues = null;
    /**
     * Parallel to bufferMsValues and bufferSizeLabels: one index describes one option. onCreate
     * checks that all three have the same length.
     */
    public int[] rebufferMsValues = null;

    public String[] bufferSizeLabels = null;
    /**
     * Index of the option that matches the stored buffer values, or -1 when none matches.
     * onSubGuidedActionClicked uses it to skip a re-selection of the same option.
     */
    public int selectedBufferSizeIndex = -1;

    // Expert settings
    public long forceInsecurePeriod;

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        Context context = requireContext();
        NetworkSettings networkSettings = ((PlayerSettings) settingsProvider.get()).getExpert().getNetwork();
        long now = System.currentTimeMillis();

        Context optContext = requireContext();
        PlayerSettings playerSettings = (PlayerSettings) settingsProvider.get();

        ImmutableList.Builder bufferVariants;
        // Reset here so that a rebuild does not keep an index from an earlier pass.
        selectedBufferSizeIndex = -1;
        {
            bufferVariants = ImmutableList.builderWithExpectedSize(bufferSizeLabels.length);
            for (int idx = 0; idx < bufferSizeLabels.length; ++idx) {

                // An option is checked only if both stored values are non-zero and both equal that
                // option's pair. If either stored value is 0, no option is checked and the index
                // stays -1.
                final boolean checked = playerSettings.getBufferMs() != 0 &&
                        playerSettings.getRebufferMs() != 0 &&
                        bufferMsValues[idx] == playerSettings.getBufferMs() &&
                        rebufferMsValues[idx] == playerSettings.getRebufferMs();

                final GuidedAction.Builder bufferSizeOption = new GuidedAction.Builder(optContext);
                bufferSizeOption.id(BUFFER_SIZE_OPTION_ID_BASE + idx);

                bufferSizeOption.title(bufferSizeLabels[idx]);
                bufferSizeOption.checked(checked);
                // All options share one check set, so they act as radio choices inside the
                // submenu.
                bufferSizeOption.checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID);
                bufferVariants.add(bufferSizeOption.build());

                // If several options match, the last one sets the index.
                if (checked) {
                    selectedBufferSizeIndex = idx;
                }
            }
        }

        final GuidedAction bufferAction;
        {
            final GuidedAction.Builder setBufferSize = new GuidedAction.Builder(optContext);
            setBufferSize.id(BUFFER_SIZE_ACTION_ID);
            setBufferSize.title(getString(R.string.iptv_settings_network_buffer_size_title));
            setBufferSize.multilineDescription(true);

            // show currently selected buffer size option's label
            setBufferSize.description(selectedBufferSizeIndex != -1 ? bufferSizeLabels[selectedBufferSizeIndex] : null);

            setBufferSize.subActions(bufferVariants.build());
            bufferAction = setBufferSize.build();
        }

        final GuidedAction udpxyAction;
        {
            final GuidedAction.Builder udpxy = new GuidedAction.Builder(context);
            udpxy.id(UDPXY_ACTION_ID);
            udpxy.title(R.string.iptv_settings_udproxy_action_title);
            udpxy.description(R.string.iptv_settings_udproxy_action_desc);
            udpxy.multilineDescription(true);
            // hasNext marks this row as one that opens another step; onGuidedActionClicked pushes
            // SettingsUdpxyFragment for it.
            udpxy.hasNext(true);
            udpxyAction = udpxy.build();
        }

        final GuidedAction userAgentAction;
        {
            final GuidedAction.Builder userAgent = new GuidedAction.Builder(context);
            userAgent.id(USER_AGENT_ACTION_ID);
            userAgent.title(R.string.iptv_settings_network_user_agent_action_title);
            // Shown once here; onResume refreshes it after a return from
            // SettingsUserAgentFragment.
            userAgent.description(SettingsUserAgentFragment.getUserAgentSummary(context));
            userAgent.multilineDescription(true);
            userAgent.hasNext(true);

            userAgentAction = userAgent.build();
        }

        final GuidedAction singleConnectionAction;
        {
            final GuidedAction.Builder singleConnection = new GuidedAction.Builder(context);
            singleConnection.id(SINGLE_CONNECTION_ACTION_ID);
            singleConnection.title(R.string.iptv_settings_expert_network_single_connection_title);
            singleConnection.multilineDescription(true);
            // The checkbox check set makes this an independent toggle, unlike the radio-style
            // buffer options.
            singleConnection.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID);
            // mode 1: enabled, mode 2: disabled
            singleConnection.checked(FlatBufferEnums.matches(networkSettings.getSingleConnectionMode(),
                                                       mode -> mode == 1));
            singleConnectionAction = singleConnection.build();
        }

        final GuidedAction forceInsecureAction;
        {
            final GuidedAction.Builder force = new GuidedAction.Builder(context);
            force.id(FORCE_INSECURE_ACTION_ID);
            force.title(R.string.iptv_settings_expert_network_force_insecure_title);
            force.description(forceInsecureDescription(now));
            force.multilineDescription(true);
            force.checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID);
            // Checked only while the stored end time is still in the future; an expired or 0
            // timestamp shows as off.
            force.checked(networkSettings.getForceInsecureConnectionTillTimestamp() > now);
            forceInsecureAction = force.build();
        }

        actions.addAll(ImmutableList.of(
                bufferAction,
                udpxyAction,
                userAgentAction,
                singleConnectionAction,
                forceInsecureAction));
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        final String breadcrumb = getString(R.string.iptv_settings_network_title);
        final String title = null;
        final String description = getString(R.string.iptv_settings_playback_title);

        return new GuidanceStylist.Guidance(
                breadcrumb,
                title,
                description,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_network));
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {

        final long actionId = action.getId();

        if (actionId == UDPXY_ACTION_ID) {
            final GuidedStepSupportFragment fragment = new SettingsUdpxyFragment();
            GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);

        } else if (actionId == USER_AGENT_ACTION_ID) {
            final GuidedStepSupportFragment fragment = new SettingsUserAgentFragment();
            GuidedStepSupportFragment.add(getParentFragmentManager(), fragment);

        } else if (actionId == SINGLE_CONNECTION_ACTION_ID) {

            final boolean newState = action.isChecked();

            LOG.debug("Network: Single connection mode changed to: {}", newState);

            final PlayerSettings playerSettings = (PlayerSettings) settingsProvider.get();

            // The settings are nested immutable values. The network part is rebuilt first, then
            // placed into a rebuilt expert part, which is placed into rebuilt top-level settings.
            // Skipping a level would store the old inner copy.
            final PlayerSettingsValue.PlayerSettingsBuilder settingsBuilder = playerSettings.toBuilder();
            final ExpertSettingsValue.ExpertSettingsBuilder expertBuilder = playerSettings.getExpert().toBuilder();
            final NetworkSettingsValue.NetworkSettingsBuilder networkBuilder =
                    playerSettings.getExpert().getNetwork().toBuilder();
            // mode 1: enabled, mode 2: disabled
            networkBuilder.singleConnectionMode = newState ? 1 : 2;
            expertBuilder.network = networkBuilder.build();
            settingsBuilder.expert = expertBuilder.build();
            settingsProvider.set(settingsBuilder.build());

            showSettingChanged(R.string.a_settings_expert_network_single_connection, newState);

        } else if (actionId == FORCE_INSECURE_ACTION_ID) {

            final boolean newState = action.isChecked();
            final long now = System.currentTimeMillis();
            // Switching on stores an end time; for example, now=1000000 with a period of 3600000
            // gives 4600000. Switching off stores 0, which is always below now, so the row reads
            // as off and its description becomes empty.
            final long newTimestamp = newState ? now + forceInsecurePeriod : 0;

            LOG.debug("Network: Force insecure changed to: {} (timestamp: {})", newState, newTimestamp);

            final PlayerSettings playerSettings = (PlayerSettings) settingsProvider.get();

            final PlayerSettingsValue.PlayerSettingsBuilder settingsBuilder = playerSettings.toBuilder();
            final ExpertSettingsValue.ExpertSettingsBuilder expertBuilder = playerSettings.getExpert().toBuilder();
            final NetworkSettingsValue.NetworkSettingsBuilder networkBuilder =
                    playerSettings.getExpert().getNetwork().toBuilder();
            networkBuilder.forceInsecureConnectionTillTimestamp = newTimestamp;
            networkBuilder.initBits |= 1;
            expertBuilder.network = networkBuilder.build();
            settingsBuilder.expert = expertBuilder.build();
            settingsProvider.set(settingsBuilder.build());

            // Set after the store write, so forceInsecureDescription reads the new end time.
            action.setDescription(forceInsecureDescription(now));
            notifyActionChanged(findActionPositionById(action.getId()));

            showSettingChanged(R.string.a_settings_expert_network_force_insecure, newState);
        }
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {

        final long actionId = action.getId();

        for (int idx = 0; idx < bufferSizeLabels.length; ++idx) {

            // Maps the id back to its index; for example, id 203 gives idx 2.
            if (actionId == BUFFER_SIZE_OPTION_ID_BASE + idx) {

                if (selectedBufferSizeIndex == idx) {
                    LOG.debug("No changes in buffer size: {}", bufferSizeLabels[idx]);
                } else {
                    LOG.debug("New buffer size selected: {} (was: {})",
                              bufferSizeLabels[idx],
                              selectedBufferSizeIndex != -1 ? bufferSizeLabels[selectedBufferSizeIndex] : "-");

                    // Updated before the store write so that a repeated click on the same option
                    // is treated as no change.
                    selectedBufferSizeIndex = idx;

                    final PlayerSettingsValue.PlayerSettingsBuilder settingsBuilder =
                            ((PlayerSettings) settingsProvider.get()).toBuilder();
                    // The buffer and rebuffer values are written together from the same index, so
                    // the stored pair always matches one option.
                    settingsBuilder.minBufferMs = bufferMsValues[idx];
                    settingsBuilder.initBits |= 1;
                    settingsBuilder.minRebufferMs = rebufferMsValues[idx];
                    settingsBuilder.initBits |= 2;
                    settingsProvider.set(settingsBuilder.build());

                    // Label2 is the row's summary text, so the parent row shows the new label
                    // without being rebuilt.
                    final Action bufferSize = findActionById(BUFFER_SIZE_ACTION_ID);
                    bufferSize.setLabel2(bufferSizeLabels[idx]);

                    notifyActionChanged(findActionPositionById(BUFFER_SIZE_ACTION_ID));

                    final String[] bufferSizeStringValues = getResources().getStringArray(R.array.a_settings_playback_buffer_sizes);
                    // The analytics value array is indexed with the same idx, so it must have as
                    // many entries as the option arrays.
                    Assertions.checkState(bufferSizeStringValues.length == rebufferMsValues.length);

                    logUserAction(new UserAction(
                            getString(R.string.a_main_category),
                            getString(R.string.a_settings_playback_buffer_size_selected),
                            bufferSizeStringValues[idx]));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an empty string once the stored end time has passed; otherwise it returns the
     * formatted time remaining. For example, an end time of 0 gives "", while an end time 60000
     * past now is formatted through Assertions.formatRemaining.
     */
    public final String forceInsecureDescription(long now) {
        final PlayerSettings playerSettings = (PlayerSettings) settingsProvider.get();
        final long periodEnd = playerSettings.getExpert().getNetwork().getForceInsecureConnectionTillTimestamp();

        return periodEnd < now ? "" :
                getString(R.string.iptv_settings_expert_network_force_insecure_desc,
                  Assertions.formatRemaining(periodEnd, now));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        settingsProvider = Analytics.instance.component.getPlayerSettingsStore().preference;

        final Resources resources = getResources();
        bufferMsValues = resources.getIntArray(R.array.playback_buffer_ms);
        rebufferMsValues = resources.getIntArray(R.array.playback_rebuffer_ms);
        bufferSizeLabels = resources.getStringArray(R.array.iptv_settings_playback_buffer_size);

        // Every option index is used across all three arrays, so lengths that differ would push an
        // index past the end of one of them.
        Assertions.checkArgument(bufferMsValues.length == rebufferMsValues.length
                                         && bufferSizeLabels.length == bufferMsValues.length);

        // Read from the remote config key when the fragment is created, so a later change takes
        // effect only on a new instance.
        forceInsecurePeriod = ArrayUtils.parseDuration(Analytics
                .remoteConfig()
                .getString("cfg_force_insecure_connections_period"));

        // onCreateActions, onSubGuidedActionClicked and forceInsecureDescription read these fields,
        // so they are filled before the superclass call.
        super.onCreate(savedInstanceState);
    }

    /**
     * Turns the boolean into the on or off label and logs it under the network category, with the
     * given setting label.
     */
    public final void showSettingChanged(int labelResId, boolean newState) {
        final String newValue = getString(newState ? R.string.a_label_on : R.string.a_label_off);

        logUserAction(new UserAction(getString(R.string.a_network_category),
                                     getString(labelResId),
                                     newValue));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The user-agent summary is read again because SettingsUserAgentFragment, opened from
        // onGuidedActionClicked, can change it. The row may be absent, so null is skipped.
        final Action ua = findActionById(USER_AGENT_ACTION_ID);
        if (ua != null) {
            ua.setLabel2(SettingsUserAgentFragment.getUserAgentSummary(requireContext()));
            notifyActionChanged(findActionPositionById(USER_AGENT_ACTION_ID));
        }
    }
}
