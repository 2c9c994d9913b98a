/*
 * Shows the top settings menu as a leanback guided step. It offers entries that push the playback,
 * UI and, on builds with recording support, catch-up settings steps, plus a restore-defaults
 * group. A plain click opens the next step on the parent fragment manager. The restore group's
 * single confirm sub-action resets the component state in the background and finishes the activity
 * when that completes.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import checks.Assertions;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;

import analytics.Analytics;

import device.BuildFlags;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.rx.LoggingErrorConsumerFactory;

import java.util.List;

public final class SettingsLandingFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("SettingsLandingFragment");

    /**
     * Ids run from 101 to 105 in declaration order, and the click handlers match only on these
     * values.
     */
    public static final long playbackId = 101;
    public static final long uiId = playbackId + 1;
    public static final long catchupId = uiId + 1;
    public static final long debugId = catchupId + 1;
    public static final long restoreDefaultId = debugId + 1;

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Context context = requireContext();
        actions.add(new GuidedAction.Builder(context)
                .id(playbackId)
                .title(R.string.iptv_settings_playback_action_title)
                .description(R.string.iptv_settings_playback_action_desc)
                .multilineDescription(true)
                .hasNext(true)
                .build());

        actions.add(new GuidedAction.Builder(context)
                .id(uiId)
                .title(R.string.iptv_settings_ui_action_title)
                .description(R.string.iptv_settings_ui_action_desc)
                .multilineDescription(true)
                .hasNext(true)
                .build());

        // The catch-up entry is added only when BuildFlags.recordingsSupported is set, and the
        // click handler checks the same flag again.
        if (BuildFlags.recordingsSupported) {
            actions.add(new GuidedAction.Builder(context)
                    .id(catchupId)
                    .title(R.string.iptv_settings_catchup_action_title)
                    .description(R.string.iptv_settings_catchup_action_desc)
                    .multilineDescription(true)
                    .hasNext(true)
                    .build());
        }

        // restore default player settings
        actions.add(new GuidedAction.Builder(context)
                .title(R.string.iptv_settings_playback_restore_default)
                .description(R.string.iptv_settings_playback_restore_default_desc)
                .subActions(ImmutableList.of(
                        new GuidedAction.Builder(context)
                                .id(restoreDefaultId)
                                .title(R.string.iptv_settings_playback_restore_default_confirm)
                                .build()
                ))
                .build());
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The breadcrumb shows the main landing title.
        return new GuidanceStylist.Guidance(//
                getString(R.string.iptv_settings_landing_title),//
                "",//
                getString(R.string.iptv_main_landing_title),//
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_landing));
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction action) {
        // Each branch adds a new step fragment on the parent fragment manager, so going back
        // returns to this menu; ids not listed here do nothing.
        if (action.getId() == playbackId) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new SettingsPlaybackFragment());

        } else if (action.getId() == uiId) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new SettingsUiFragment());

        } else if (action.getId() == catchupId) {
            final FragmentManager manager = getParentFragmentManager();
            // Fails if the catch-up id is clicked without recording support, since the item is
            // only added when that flag is set.
            Assertions.checkState("Catch-up settings is available for system with API required for recordings (24)",
                    BuildFlags.recordingsSupported);
            GuidedStepSupportFragment.add(manager, new SettingsCatchupFragment());

        } else if (action.getId() == debugId) {
            GuidedStepSupportFragment.add(getParentFragmentManager(), new SettingsDebugFragment());
        }
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        boolean handled = false;
        if (action.getId() == restoreDefaultId) {
            handled = true;

            // The reset runs on the io scheduler. The activity is finished only when the reset
            // completes; a failure is only logged and leaves the screen open.
            Completable.fromAction(() -> Analytics.ComponentHolder.get().reset())
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .subscribe(() -> requireActivity().finish(),
                            LoggingErrorConsumerFactory.create(logger, "Default player settings restoration", null));
        }
        // Returning true for the confirm item collapses the sub-action list; every other id
        // returns false.
        return handled;
    }
}
