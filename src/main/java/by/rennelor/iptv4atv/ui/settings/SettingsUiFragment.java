/*
 * Shows two expandable rows, one for the volume notification level and one for the error
 * notification level, each opening a list of options read from and written to UiPrefs. Each
 * option's id is a base id plus its index, and that index is also the ordinal of the NotifyLevel
 * or ReportLevel value it stands for, so the title and description arrays must follow enum order.
 * onCreateActions checks the stored value and shows its title on the parent row.
 * onSubGuidedActionClicked maps a clicked id back to an enum value, stores it, refreshes the
 * parent row and posts a UserAction event.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import checks.Assertions;
import analytics.Analytics;
import app.debugview.NotifyLevel;
import app.debugview.ReportLevel;
import app.events.UserAction;

import app.settings.UiPrefs;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SettingsUiFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("SettingsPlaybackFragment");

    /**
     * Volume ids: the parent is 110, the info header 111, and options start at 112, so three
     * options take 112 to 114. The options stay below the error ids at 120 only while there are at
     * most eight of them.
     */
    public static final long volumeModeActionId = 110;
    public static final long volumeHeaderActionId = volumeModeActionId + 1;
    public static final long volumeOptionsBaseId = volumeModeActionId + 2;

    /**
     * Error ids: the parent is 120 and options start at 121, so three options take 121 to 123.
     */
    public static final long errorsModeActionId = 120;
    public static final long errorsOptionsBaseId = errorsModeActionId + 1;

    /**
     * Index i of each volume array matches ordinal i of NotifyLevel; the titles also serve as the
     * parent row's description.
     */
    public static final int[] volumeModeTitles = new int[]{
            R.string.iptv_settings_ui_volume_notification_mode_hide,
            R.string.iptv_settings_ui_volume_notification_mode_important,
            R.string.iptv_settings_ui_volume_notification_mode_always
    };

    public static final int[] volumeModeDescriptions = new int[]{
            R.string.iptv_settings_ui_volume_notification_mode_hide_desc,
            R.string.iptv_settings_ui_volume_notification_mode_important_desc,
            R.string.iptv_settings_ui_volume_notification_mode_always_desc
    };

    /**
     * Index i of each errors array matches ordinal i of ReportLevel.
     */
    public static final int[] errorsModeTitles = new int[]{
            R.string.iptv_settings_ui_errors_notification_mode_all,
            R.string.iptv_settings_ui_errors_notification_mode_important,
            R.string.iptv_settings_ui_errors_notification_mode_errors
    };

    public static final int[] errorsModeDescriptions = new int[]{
            R.string.iptv_settings_ui_errors_notification_mode_all_desc,
            R.string.iptv_settings_ui_errors_notification_mode_important_desc,
            R.string.iptv_settings_ui_errors_notification_mode_errors_desc
    };

    public UiPrefs settingsHolder;

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        {
            Context ctx = requireContext();
            NotifyLevel volumeMode = settingsHolder.volumeNotifications.get();

            ImmutableList.Builder<GuidedAction> volumeSubActions = ImmutableList.builderWithExpectedSize(volumeModeTitles.length);
            {
                // An info-only, non-focusable header listed first among the volume options.
                // ActionPresenter gives its id a separate view type, and the id matches no option
                // id, so a click on it falls through.
                GuidedAction volumeActionHeader = new GuidedAction.Builder(ctx)
                        .id(volumeHeaderActionId)
                        .description(R.string.iptv_settings_ui_volume_notifications_mode_explained_title)
                        .multilineDescription(true)
                        .infoOnly(true)
                        .focusable(false)
                        .build();
                volumeSubActions.add(volumeActionHeader);
            }
            int selectedVolumeIdx = -1;

            for (int i = 0; i < volumeModeTitles.length; ++i) {
                // Checks the option whose index equals the stored mode's ordinal; for example,
                // ordinal 1 checks id 113.
                boolean isSelected = volumeMode.ordinal() == i;

                GuidedAction volumeAction = new GuidedAction.Builder(ctx)
                        .id(volumeOptionsBaseId + i)
                        .title(volumeModeTitles[i])
                        .multilineDescription(true)
                        .description(volumeModeDescriptions[i])
                        .checked(isSelected)
                        .checkSetId(1)
                        .build();
                volumeSubActions.add(volumeAction);

                if (isSelected) {
                    selectedVolumeIdx = i;
                }
            }

            // Fails when no index matched, which happens when the stored ordinal is beyond the
            // arrays' length.
            Assertions.checkState(selectedVolumeIdx != -1);

            // The collapsed parent row shows the selected mode's title and expands into the header
            // plus the options.
            GuidedAction action = new GuidedAction.Builder(ctx)
                    .id(volumeModeActionId)
                    .title(R.string.iptv_settings_ui_volume_notifications_mode_title)
                    .description(volumeModeTitles[selectedVolumeIdx])
                    .subActions(volumeSubActions.build())
                    .build();
            actions.add(action);
        }

        {
            Context ctx = requireContext();
            ReportLevel verbosityMode = settingsHolder.errorNotifications.get();

            // Built the same way as the volume list, but without a header.
            ImmutableList.Builder<GuidedAction> errorsSubActions = ImmutableList.builderWithExpectedSize(errorsModeTitles.length);
            int selectedErrorsIdx = -1;

            for (int i = 0; i < errorsModeTitles.length; ++i) {
                // For example, a stored ReportLevel with ordinal 2 checks id 123.
                boolean isSelected = verbosityMode.ordinal() == i;

                GuidedAction reportLevelAction = new GuidedAction.Builder(ctx)
                        .id(errorsOptionsBaseId + i)
                        .title(errorsModeTitles[i])
                        .multilineDescription(true)
                        .description(errorsModeDescriptions[i])
                        .checked(isSelected)
                        .checkSetId(1)
                        .build();
                errorsSubActions.add(reportLevelAction);

                if (isSelected) {
                    selectedErrorsIdx = i;
                }
            }

            Assertions.checkState(selectedErrorsIdx != -1);

            GuidedAction action = new GuidedAction.Builder(ctx)
                    .id(errorsModeActionId)
                    .title(R.string.iptv_settings_ui_errors_notifications_mode_title)
                    .description(errorsModeTitles[selectedErrorsIdx])
                    .subActions(errorsSubActions.build())
                    .build();

            actions.add(action);
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Recovers the index from the clicked id: id 113 is 112 + 1, so the NotifyLevel with
        // ordinal 1 is stored.
        for (int i = 0; i < volumeModeTitles.length; ++i) {
            if (action.getId() == volumeOptionsBaseId + i) {
                NotifyLevel newMode = NotifyLevel.values()[i];
                logger.debug("New volume mode selected: {}", newMode);
                settingsHolder.volumeNotifications.set(newMode);
                // The parent's description is updated and redrawn so the collapsed row shows the
                // new choice.
                findActionById(volumeModeActionId)
                        .setDescription(requireContext().getString(volumeModeTitles[i]));
                notifyActionChanged(findActionPositionById(volumeModeActionId));
                // The analytics event carries the category, the setting name and the lower-cased
                // enum name.
                postEvent(new UserAction(
                        getString(R.string.a_settings_ui_category),
                        getString(R.string.a_settings_ui_volume_notifications_mode),
                        newMode.name().toLowerCase()
                ));
                return true;
            }
        }

        for (int i = 0; i < errorsModeTitles.length; ++i) {
            if (action.getId() == errorsOptionsBaseId + i) {
                ReportLevel newErrorsMode = ReportLevel.values()[i];
                logger.debug("New errors mode selected: {}", newErrorsMode);
                settingsHolder.errorNotifications.set(newErrorsMode);
                findActionById(errorsModeActionId)
                        .setDescription(requireContext().getString(errorsModeTitles[i]));
                notifyActionChanged(findActionPositionById(errorsModeActionId));
                postEvent(new UserAction(
                        getString(R.string.a_settings_ui_category),
                        getString(R.string.a_settings_ui_errors_notifications_mode),
                        newErrorsMode.name().toLowerCase()
                ));
                return true;
            }
        }

        // Ids that match no option, including the volume header's, are left to the default
        // handling.
        return false;
    }

    @NonNull
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        // Supplies ActionPresenter so that the volume header gets its own view type.
        return new ActionPresenter();
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_settings_ui_title),
                null,
                getString(R.string.iptv_settings_landing_title),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_ui)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is set before action creation can read it.
        settingsHolder = Analytics.instance.component.getUiPrefs();
        super.onCreate(savedInstanceState);
    }
}
