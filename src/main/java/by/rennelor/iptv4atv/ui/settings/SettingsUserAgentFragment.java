/*
 * Builds a guided-step screen for choosing the player's User-Agent: radio actions for modes 1, 2,
 * 6 and 7, an editable custom-text row, the action from createEditableAction, and a "force for all
 * channels" checkbox. Current values come from the cached PlayerSettings preference bound in
 * onCreate. Each change goes back through updatePlayerSettings, which rebuilds the nested expert,
 * network and user-agent settings, stores them and logs a PlayerUserAgentChanged event. Picking a
 * mode enables the custom row only for mode 7, and edited text is validated as an HTTP header
 * value before it is saved. The static helpers produce the same summary text for other screens,
 * with an unset mode replaced by the remote-config default.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import analytics.Analytics;
import checks.Assertions;
import app.error.ErrorMessage;
import app.events.PlayerUserAgentChanged;
import playback.UserAgentFormatter;
import player.settings.PlayerSettings;
import player.settings.UserAgentSettings;
import player.settings.UserAgentSettingsValue;
import prefs.store.CachedPreference;
import app.toast.ToastUtils;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import java.util.List;

import okhttp3.Headers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsUserAgentFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsUserAgentFragment");

    /**
     * Assigned in onCreate ahead of super.onCreate; every instance method reads it, so none of
     * them may run before onCreate.
     */
    @NonNull
    public CachedPreference<PlayerSettings> settingsProvider;

    /**
     * Reads the stored settings from the global settings store rather than from a fragment, so it
     * can be called without an instance; the mode is defaulted before formatting, and empty text
     * becomes a placeholder.
     */
    public static CharSequence getUserAgentSummary(@NonNull Context context) {
        final UserAgentSettings uaCfg = withDefaultAgentMode(
                Analytics.instance.component.getPlayerSettingsStore().preference.get().getExpert().getNetwork().getUserAgent());
        return formatUserAgentText(context, UserAgentFormatter.format(uaCfg));
    }

    public static CharSequence formatUserAgentText(@NonNull Context context, @NonNull String uaText) {
        // An empty value is shown as the lower-cased "empty" mode title in angle brackets, so a
        // title T is displayed as "<t>"; any non-empty text is returned unchanged.
        if (uaText.isEmpty()) {
            SpannableString spannable = new SpannableString("<" + context.getString(
                    R.string.iptv_settings_network_user_agent_mode_empty_title).toLowerCase() + ">");
            Assertions.apply(spannable);
            return spannable;
        } else {
            return uaText;
        }
    }

    /**
     * Replaces an unset mode (0) with the default mode from configuration.
     *
     * @param uaCfg user agent original config
     * @return user agent config with a mode set
     */
    @NonNull
    public static UserAgentSettings withDefaultAgentMode(@NonNull UserAgentSettings uaCfg) {
        final UserAgentSettings result;
        if (uaCfg.getMode() == 0) {
            UserAgentSettingsValue.UserAgentSettingsBuilder builder = uaCfg.toBuilder();
            // Only the returned copy gets the remote-config mode; the stored settings keep mode 0,
            // so the default is looked up again on every call.
            builder.setMode(UserAgentSettings.parseMode(
                    Analytics.remoteConfig().getString("def_player_settings_network_user_agent_mode")));
            result = builder.build();
        } else {
            result = uaCfg;
        }
        return result;
    }

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions,
                                      @Nullable Bundle savedInstanceState) {
        final Context context = requireContext();

        PlayerSettings playerSettings = settingsProvider.get();
        // The defaulted mode is used here so that one radio is checked even when the stored mode
        // is still 0.
        final UserAgentSettings uaCfg = withDefaultAgentMode(playerSettings.getExpert().getNetwork().getUserAgent());
        LOG.debug("Created with {}", uaCfg);

        // modes: 1 and 2 are automatic, 6 is empty, 7 is custom
        final int selectedMode = uaCfg.getMode();

        // The four mode rows share checkSetId 200, so they act as one radio group, and each id is
        // ACTION_ID_MODE_BASE plus its mode, so the click handler gets the mode back by
        // subtraction. Mode 7 has no preview description because its text comes from the row
        // below.
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_MODE_BASE + 1)
                .title(R.string.iptv_settings_network_user_agent_mode_auto1_title)
                .description(UserAgentFormatter.format(UserAgentSettings.builder().setMode(1).build()))
                .checked(selectedMode == 1)
                .checkSetId(200)
                .build());
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_MODE_BASE + 2)
                .title(R.string.iptv_settings_network_user_agent_mode_auto2_title)
                .description(UserAgentFormatter.format(UserAgentSettings.builder().setMode(2).build()))
                .checked(selectedMode == 2)
                .checkSetId(200)
                .build());
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_MODE_BASE + 6)
                .title(R.string.iptv_settings_network_user_agent_mode_empty_title)
                .description(UserAgentFormatter.format(UserAgentSettings.builder().setMode(6).build()))
                .checked(selectedMode == 6)
                .checkSetId(200)
                .build());
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_MODE_BASE + 7)
                .title(R.string.iptv_settings_network_user_agent_mode_custom_title)
                .checked(selectedMode == 7)
                .checkSetId(200)
                .build());

        // The custom row has no title; its description shows the saved custom text, or the
        // placeholder when that is empty. It can be edited and focused only while mode 7 is
        // selected, and UserAgentActionPresenter gives it its own layout by this id.
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_USER_AGENT)
                .description(formatUserAgentText(context, uaCfg.getCustom()))
                .descriptionEditable(true)
                .editDescription(uaCfg.getCustom())
                .inputType(InputType.TYPE_CLASS_TEXT)
                .enabled(selectedMode == 7)
                .focusable(selectedMode == 7)
                .build());

        actions.add(createEditableAction());

        // The standard checkbox set lets this toggle independently of the mode radio group; the
        // new checked state is read back in onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(context)
                .id(ACTION_ID_FORCE_ALL)
                .title("Force for all channels")
                .description("Ignore User-Agent provided by a playlist")
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(uaCfg.isForce())
                .build());
    }

    @Override
    public final GuidedActionsStylist onCreateActionsStylist() {
        return new UserAgentActionPresenter();
    }

    @Override
    @NonNull
    public final GuidanceStylist.Guidance onCreateGuidance(@Nullable Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.iptv_settings_network_user_agent_title),
                null,
                getString(R.string.iptv_settings_network_title),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_user_agent));
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        final long actionId = action.getId();

        if (actionId == ACTION_ID_FORCE_ALL) {
            // Builds from the raw stored settings, not the defaulted copy, so an unset mode 0
            // stays 0 when only the force flag changes.
            updatePlayerSettings(settingsProvider.get().getExpert().getNetwork().getUserAgent()
                    .toBuilder()
                    .setForce(action.isChecked())
                    .build());

        } else if (actionId >= ACTION_ID_MODE_BASE) {
            // Every id from 200 upward is treated as a mode, for example 206 gives mode 6;
            // ACTION_ID_USER_AGENT and ACTION_ID_FORCE_ALL are below 200 and never reach this
            // branch.
            final int mode = (int) (actionId - ACTION_ID_MODE_BASE);
            final UserAgentSettings uaCfg = settingsProvider.get().getExpert().getNetwork().getUserAgent();

            updatePlayerSettings(uaCfg
                    .toBuilder()
                    .setMode(mode)
                    .build());

            // The edit row's enabled and focusable flags follow the new mode, and
            // notifyActionChanged redraws that row; without it the view would keep its previous
            // state.
            final GuidedAction editAction = findActionById(ACTION_ID_USER_AGENT);

            final boolean isCustom = mode == 7;
            editAction.setEnabled(isCustom);
            editAction.setFocusable(isCustom);

            notifyActionChanged(findActionPositionById(ACTION_ID_USER_AGENT));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The provider must be set before super.onCreate, because onCreateActions reads it.
        settingsProvider = Analytics.instance.component.getPlayerSettingsStore().preference;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final long getEditedActionResult(@NonNull GuidedAction action) {
        // Runs when editing of a row's description finishes; a null edit text saves nothing. Every
        // path returns ACTION_ID_CURRENT, which keeps focus on the edited row.
        final Context context = requireContext();
        CharSequence editedText = action.getEditDescription();
        if (editedText != null) {
            final UserAgentSettings uaCfg = settingsProvider.get().getExpert().getNetwork().getUserAgent();
            final String editedTextString = editedText.toString();
            // just quickly check if it's valid
            try {
                // OkHttp throws IllegalArgumentException for characters it refuses in header
                // values; the built Headers object is discarded and serves only as this check.
                Headers.of("User-Agent", editedTextString);
            } catch (IllegalArgumentException iae) {
                LOG.error("User provided invalid User-Agent value: {}", editedTextString, iae);

                ToastUtils.showError(context, ErrorMessage.from(iae).getText(context));

                // revert to original value
                action.setDescription(formatUserAgentText(context, uaCfg.getCustom()));
                // Both the shown description and the edit buffer are reset to the stored custom
                // text, so the rejected input is not kept in the field.
                action.setEditDescription(uaCfg.getCustom());

                // force action update
                notifyActionChanged(findActionPositionById(ACTION_ID_USER_AGENT));
                return GuidedAction.ACTION_ID_CURRENT;
            }

            // Only the custom text is replaced; the mode is left as it is, so saving text does not
            // select mode 7 by itself.
            final UserAgentSettingsValue userAgentSettings = uaCfg
                    .toBuilder()
                    .setCustom(editedTextString)
                    .build();
            updatePlayerSettings(userAgentSettings);
            action.setDescription(formatUserAgentText(context, userAgentSettings.getCustom()));

            // force action update
            notifyActionChanged(findActionPositionById(ACTION_ID_USER_AGENT));
        }

        return GuidedAction.ACTION_ID_CURRENT;
    }

    /**
     * The settings objects are rebuilt through toBuilder at each nesting level, so only the user
     * agent changes and all other expert and network values are carried over; the event is logged
     * after the new settings are stored.
     */
    public final void updatePlayerSettings(@NonNull UserAgentSettingsValue set) {
        LOG.debug("Updating player setting with {}", set);
        PlayerSettings playerSettings = settingsProvider.get();
        PlayerSettings newPlayerSettings = playerSettings.toBuilder()
                .setExpert(playerSettings.getExpert()
                        .toBuilder()
                        .setNetwork(playerSettings.getExpert().getNetwork()
                                .toBuilder()
                                .setUserAgent(set)
                                .build())
                        .build())
                .build();
        settingsProvider.set(newPlayerSettings);

        logEvent(new PlayerUserAgentChanged(set));
    }

    /**
     * Mode row ids are 200 plus the mode: 201, 202, 206 and 207.
     */
    public static final long ACTION_ID_MODE_BASE = 200;

    /**
     * Both ids are kept below ACTION_ID_MODE_BASE so that onGuidedActionClicked does not read them
     * as modes.
     */
    public static final long ACTION_ID_USER_AGENT = 101;
    public static final long ACTION_ID_FORCE_ALL = 102;
}
