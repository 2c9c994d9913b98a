/*
 * Builds a leanback guided-step settings screen for catch-up. When the catch-up part of the remote
 * time-shift config is off, the screen shows one warning row. Otherwise it shows an info row and
 * an editable action. If recording and auto recording are both on, it adds a radio list of
 * auto-recording choices read from an int array resource. onCreate must run first: it fills the
 * config, pref and array fields that onCreateActions and onSubGuidedActionClicked both read.
 * Picking an option maps its id back to an array index, stores that value in the auto-recording
 * pref and reports a user action.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import analytics.AnalyticsInapp;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;


import app.dispatch3.SwitchingCallback;

import analytics.Analytics;

import app.events.UserAction;

import java.util.List;

import app.rx.LoggingErrorConsumerFactory;

import mappers.ChannelInfoMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;



import app.settings.AutoRecordingPrefs;

import text.MessageFormatter;

import app.tracing.Traces;

public final class SettingsCatchupFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsCatchupFragment");

    /*
     * Action identifiers
     */

    public static final long INFO_DISABLED_ID = 101;
    /**
     * Id of the parent row that holds the auto-recording radio options.
     */
    public static final long RECORDING_AUTO_ID = 102;
    /**
     * Option i of the auto-recording list gets id 200 + i, so the third array value gets 202.
     * These ids stay clear of the 101/102 row ids.
     */
    public static final long RECORDING_AUTO_BASE_ID = 200;

    /**
     * Assigned in onCreate from the app component; read when building options and written when one
     * is picked.
     */
    public AutoRecordingPrefs recordingAutoSetting;
    /**
     * Auto-recording values in resource order; the array index is what links an option id to its
     * value.
     */
    public int[] recordingAutoValues;

    /**
     * Catch-up part of the remote time-shift config, set in onCreate before actions are built.
     */
    public CatchupConfig catchupConfig;

    @Override
    public final void onCreateActions(List<GuidedAction> actions,
                         Bundle savedInstanceState) {
        // With catch-up off, only the warning row is added and nothing else runs, so no channel
        // query is started.
        if (!catchupConfig.enabled()) {
            LOG.warn("Catchup is disabled.");

            /*
              Catchup info (disabled)
             */

            GuidedAction.Builder disabledInfo = new GuidedAction.Builder(requireContext());
            disabledInfo.id(INFO_DISABLED_ID);
            disabledInfo.title(R.string.iptv_settings_catchup_info_disabled_title);
            disabledInfo.multilineDescription(true);
            disabledInfo.icon(R.drawable.ic_action_warning);
            actions.add(disabledInfo.build());

            return;
        }

        /*
          Catchup info
         */

        GuidedAction.Builder info = new GuidedAction.Builder(requireContext());
        // Shares id 101 with the disabled-info row; the two are never added together because the
        // disabled branch returns early.
        info.id(INFO_DISABLED_ID);
        info.title(getString(R.string.iptv_settings_catchup_info_loading_title));
        info.multilineDescription(true);
        // Not focusable, so the row only displays text and cannot be selected.
        info.focusable(false);
        info.icon(R.drawable.ic_settings_action_catchup_info);
        actions.add(info.build());

        actions.add(createEditableAction());

        /*
          Recording
         */

        if (catchupConfig.recording() && catchupConfig.recordingAuto()) {
            Context context = requireContext();
            // The pref value is cast to Integer and unboxed.
            int current = (Integer) recordingAutoSetting.autoRecording.get();
            // -2 marks a value that is not known, use the config's one instead
            if (current == -2) {
                // The config default replaces -2 before options are built, so the check state
                // below compares against a real value.
                current = catchupConfig.recordingAutoPrefDefault();
                LOG.debug("Unknown recording-auto. Fallback to: {}",
                        AutoRecordingPrefs.toAutoRecordingString(current));
            }

            // One radio option per array entry, with ids assigned in array order so the click
            // handler can reverse them.
            ImmutableList.Builder<GuidedAction> options =
                    ImmutableList.builderWithExpectedSize(recordingAutoValues.length);
            for (int i = 0; i != recordingAutoValues.length; ++i) {
                int value = recordingAutoValues[i];
                GuidedAction.Builder option = new GuidedAction.Builder(context);
                option.id(RECORDING_AUTO_BASE_ID + i);
                String title;
                // -1 and 0 have fixed titles. Positive values use a plural string with value + 1
                // as both quantity and format argument: value 2 gives count 3. Any other negative
                // value throws IllegalArgumentException while the actions are being built.
                if (value == -1) {
                    title = getString(R.string.iptv_settings_catchup_recording_auto_none);
                } else if (value == 0) {
                    title = getString(R.string.iptv_settings_catchup_recording_auto_current);
                } else {
                    if (value <= 0) {
                        throw new IllegalArgumentException(
                                MessageFormatter.concat("Unexpected auto recording value: ", value));
                    }
                    int count = value + 1;
                    title = getResources().getQuantityString(R.plurals.iptv_settings_catchup_recording_auto_last,
                            count, count);
                }
                option.title(title);
                // Only the option whose value equals the current setting is checked; if none
                // matches, the list starts with nothing checked.
                option.checked(current == value);
                // A shared positive check-set id makes leanback treat these options as one radio
                // group, unchecking the others on selection.
                option.checkSetId(1);
                options.add(option.build());
            }

            /*
              Recording auto title
             */

            GuidedAction.Builder recordingAuto = new GuidedAction.Builder(context);
            recordingAuto.id(RECORDING_AUTO_ID);
            recordingAuto.title(R.string.iptv_settings_catchup_recording_auto_title);
            recordingAuto.description(R.string.iptv_settings_catchup_recording_auto_desc);
            // The options become sub-actions, so they expand under this row instead of appearing
            // as separate rows.
            recordingAuto.subActions(options.build());
            actions.add(recordingAuto.build());
        }

        // Channel rows from the DAO are flat-mapped through ChannelInfoMapper and wrapped in a
        // performance trace named by a string resource.
        Single singleChannelInfoList =
                TvDao.observeAll().flatMap(new ChannelInfoMapper(this, 0))
                        .compose(Traces.tracedSingle(
                                R.string.fb_perf_settings_catchup_info_trace,
                                new AnalyticsInapp(1)
                        ));

        // The result is delivered on the Android main thread and composed with bindToLifecycle().
        // Errors go to the logger under the tag "Catchup info".
        singleChannelInfoList.observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new SwitchingCallback(this, 0),
                        LoggingErrorConsumerFactory.create(LOG, "Catchup info", null /* onDebug */));
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Title, no description, the landing-screen title as breadcrumb, and the catch-up icon.
        return new GuidanceStylist.Guidance(getString(R.string.iptv_settings_catchup_title),
                                            null,
                getString(R.string.iptv_settings_landing_title),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_catchup)
        );
    }

    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        // The loop below turns an option id back into an index. Both sides read the same array
        // loaded in onCreate, so the order matches the one used when the options were built.
        long id = action.getId();

        /*
          Recording auto option
         */

        for (int i = 0; i < recordingAutoValues.length; ++i) {
            // Reverses the id scheme: id 202 matches i = 2 and reads recordingAutoValues[2].
            if (id == RECORDING_AUTO_BASE_ID + i) {

                int value = recordingAutoValues[i];

                String valueAsString = AutoRecordingPrefs.toAutoRecordingString(value);

                LOG.debug("New auto recording selected: {}", valueAsString);

                // The raw int is persisted; the string form is used only for the log and analytics
                // label.
                recordingAutoSetting.autoRecording.set(value);

                trackUserAction(new UserAction(
                        getString(R.string.a_settings_catchup_category),
                        getString(R.string.a_settings_catchup_recording_auto),
                        valueAsString
                ));

                // In leanback, returning true collapses the sub-action list after the choice.
                return true;
            }
        }

        // Ids outside 200..200 + length - 1 are left unhandled.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        recordingAutoSetting = Analytics.instance.component.getAutoRecordingPrefs();

        // Reads the time-shift config from remote config under key "cfg_tis_timeshift" through a
        // Moshi adapter, falling back to TimeShiftConfig.DEFAULT. This local shadows the field
        // name.
        TimeShiftConfig catchupConfig =
                (TimeShiftConfig) Analytics.remoteConfig().readConfig(
                        Analytics.moshi().adapter(TimeShiftConfig.class),
                        TimeShiftConfig.DEFAULT,
                        "cfg_tis_timeshift");

        this.catchupConfig = catchupConfig.getCatchup();
        // Loaded before super.onCreate so these fields are already set if that call leads into building
        // the actions.
        recordingAutoValues = getResources().getIntArray(R.array.settings_catchup_recording_auto);

        super.onCreate(savedInstanceState);
    }

    /**
     * Abstract type exposing two int values; subclasses supply both.
     */
    public abstract static class RecordingAutoOption {

        public abstract int getFirstValue();

        public abstract int getSecondValue();

    }

}
