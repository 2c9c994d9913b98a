/*
 * Builds a guided settings screen for catchup: when the parsed time-shift config has catchup
 * enabled it lists a catchup-info row, a divider and, if recording and auto-recording are both
 * enabled, a group of auto-recording choices; otherwise it lists a single disabled notice. h0
 * loads the auto-recording preferences, the catchup section of the shared config and the option
 * array that p1 and z1 later read. The info row starts with a loading title and is refreshed by
 * showCatchupInfo once TvProviderAvailability.check and loadCatchupInfo produce channel counts,
 * with reportCatchupPerf recording metrics for that load. z1 maps a chosen option's action ID back
 * to its array index, stores the value and emits an analytics event.
 */
package by.rennelor.iptv4atv.tvinput.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import b.m.p.j_2;
import b.m.p.o_2;

import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;
import by.rennelor.soltedor.R;

import core.app.analytics.events.SettingEvent;
import core.app.checks.Checks;
import core.app.config.Json;
import core.app.config.SharedConfig;
import core.app.env.AppServices;
import core.app.iptv.prefs.RecordingAutoPrefs;
import core.app.iptv.tvinput.common.UiHelpers;
import core.app.iptv.tvinput.common.channels.ChannelDetailsValue;
import core.app.iptv.tvinput.common.channels.ChannelInfo;
import core.app.iptv.tvinput.common.channels.ChannelInfoValue;
import core.app.iptv.tvinput.common.channels.ChannelQueries;
import core.app.iptv.tvinput.common.channels.TimeShiftInfo;
import core.app.iptv.tvinput.common.channels.TimeShiftInfoValue;
import core.app.iptv.tvinput.common.channels.TvProviderAvailability;
import core.app.iptv.tvinput.configs.timeshift.CatchupConfigValue;
import core.app.iptv.tvinput.configs.timeshift.TimeShiftConfigValue;
import core.app.iptv.tvinput.settings.model.CatchupInfoValue;
import core.app.perf.Perf;
import core.app.screen.ScreenInfo;

import d.e.b.b.a0;
import d.i.a.l_2;

import h.c.c0;
import h.c.g0;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import shared.base.util.common.Helpers;

/**
 * Settings screen to adjust Catchup behavior.
 */
public class SettingsCatchupFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger("SettingsCatchupFragment");

    // All action IDs.
    private static final int ACTION_ID_CATCHUP_INFO = 1000;
    /**
     * The presenter from q1 gives the row with this ID VIEW_TYPE_DIVIDER, which it renders with
     * the divider layout.
     */
    private static final int ACTION_ID_DIVIDER = 1001;
    private static final int ACTION_ID_RECORDING_AUTO = 1002;
    /**
     * Auto-recording choice i gets the ID ACTION_ID_RECORDING_AUTO_START + i, so index 2 becomes
     * 10002; z1 reverses this by scanning the option array.
     */
    private static final int ACTION_ID_RECORDING_AUTO_START = 10000;

    // View types for specific actions.
    private static final int VIEW_TYPE_DIVIDER = 101;

    /**
     * Option values from the settings_catchup_recording_auto array, assigned in h0: -1 is titled
     * none, 0 current, and a positive n the last n + 1 days; any other negative value makes p1
     * throw.
     */
    public int[] recordingAutoOptions;

    /**
     * Set in h0 from the parsed config; p1 treats null as disabled, while computeCatchupInfo
     * requires it to be non-null.
     */
    public TimeShiftConfig.Catchup catchupConfig;
    /**
     * Holds the persisted recordingAuto value, which p1 reads to check an option and z1 writes
     * when one is chosen.
     */
    public RecordingAutoPrefs recordingAutoSetting;

    public abstract static class CatchupInfo {}

    static {
        Checks.checkState(true);
    }

    /**
     * Passed as the perf-trace callback for the catchup-info load. A non-null result records
     * success 1 plus its channel count and maximum days, while a null result records only success
     * 0; any non-null result must be a CatchupInfoValue or the cast throws.
     */
    public static void reportCatchupPerf(
        Perf.Trace performance,
        CatchupInfo result,
        Throwable error) {

        boolean success = (result != null);
        performance.putMetric(R.string.fb_perf_success, success ? 1L : 0L);

        if (success) {
            CatchupInfoValue catchupInfo = (CatchupInfoValue) result;

            performance.putMetric(R.string.fb_perf_settings_catchup_info_channels, catchupInfo.channels);
            performance.putMetric(R.string.fb_perf_settings_catchup_info_max_days, catchupInfo.maxDays);
        }
    }

    @Override
    public void D0() {
        super.D0();
        b0.l = new ScreenInfo();
    }

    /**
     * Load catchup info from content provider.
     *
     * @param tvProviderAvailable true if TV provider is available. False otherwise.
     * @return Single with the catchup info.
     */
    public g0 loadCatchupInfo(Boolean tvProviderAvailable) {
        // A null Boolean throws NullPointerException on unboxing here; false returns a
        // CatchupInfoValue of zero channels and zero days without any channel query.
        if (!tvProviderAvailable) {
            log.warn("TvProvider is not available (device is not an Android TV?)");
            return c0.z(new CatchupInfoValue(0, 0));
        }

        // Otherwise the catchup channels from ChannelQueries are handed to computeCatchupInfo,
        // which produces the result.
        return ChannelQueries.loadCatchupChannels(log).A(this::computeCatchupInfo);
    }

    /**
     * Counts channels with catchup and finds the maximum catchup days.
     */
    public final CatchupInfo computeCatchupInfo(Iterable<ChannelInfo> info) {
        int channelsWithCatchup = 0;
        // -1 marks that no channel has been seen yet, since every real day count replaces it
        // through Math.max.
        int maxDaysCatchupFound = -1;

        for (ChannelInfo channel : info) {
            // Every channel from the query is counted, and each must carry time-shift details,
            // otherwise requireNonNull throws NullPointerException.
            TimeShiftInfo srcTimeShift = Objects.requireNonNull(
                ((ChannelDetailsValue) ((ChannelInfoValue) channel).details).timeShift);

            ++channelsWithCatchup;
            // For channels with 3 and 7 days the loop ends with channelsWithCatchup 2 and
            // maxDaysCatchupFound 7, giving CatchupInfoValue(2, 7).
            maxDaysCatchupFound = Math.max(maxDaysCatchupFound, ((TimeShiftInfoValue) srcTimeShift).days);
        }

        // if no channel reported catchup days - use default from config.
        final int maxDays = maxDaysCatchupFound < 0
            ? ((CatchupConfigValue) Objects.requireNonNull(catchupConfig)).defaultDays
            : maxDaysCatchupFound;

        // An empty input yields (0, 0) whatever the default is, yet catchupConfig is still
        // dereferenced above, so it must be non-null even then.
        return channelsWithCatchup == 0
            ? new CatchupInfoValue(0, 0)
            : new CatchupInfoValue(channelsWithCatchup, maxDays);
    }

    /**
     * Shows loaded catchup info.
     */
    public final void showCatchupInfo(CatchupInfo info) {
        Context context = O0();
        log.debug("Updating catchup info with: {}", info);

        // The text and icon assigned below go onto the action returned for ACTION_ID_CATCHUP_INFO,
        // and the final o1(j1(...)) call uses that same ID.
        final b.m.p.a_2 action = i1(ACTION_ID_CATCHUP_INFO);

        final String channelStr = String.valueOf(((CatchupInfoValue) info).channels);
        final String maxDaysStr = String.valueOf(((CatchupInfoValue) info).maxDays);
        // Both numbers share one colour: the warning colour when no channel has catchup, the brand
        // colour otherwise.
        final int colorId = (((CatchupInfoValue) info).channels == 0)
            ? R.color.setup_action_warn
            : R.color.brand_foreground;

        // The text has two lines; for CatchupInfoValue(12, 7) it reads the channels label followed
        // by 12, a newline, then the days label followed by 7.
        SpannableStringBuilder message = new SpannableStringBuilder()
            .append(R(R.string.iptv_settings_catchup_info_channels)).append(" ");
        SpannableString channelSpan = UiHelpers.spannable(channelStr);
        UiHelpers.setColor(channelSpan, context, colorId);
        message.append(channelSpan).append("\n")
            .append(R(R.string.iptv_settings_catchup_info_days_max)).append(" ");
        SpannableString maxDaysSpan = UiHelpers.spannable(maxDaysStr);
        UiHelpers.setColor(maxDaysSpan, context, colorId);

        action.c = message.append(maxDaysSpan);

        // Only the zero-channel case swaps the icon; otherwise the icon is left as it is.
        if (((CatchupInfoValue) info).channels == 0) {
            action.b_4 = O().getDrawable(R.drawable.ic_settings_action_catchup_info_none);
        }

        o1(j1(action.a));
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        // Every field that p1 and z1 read is assigned here before super.h0 runs.
        recordingAutoSetting = Helpers.recordingAutoPrefs();

        final SharedConfig sharedConfig = AppServices.config();

        final l_2 type = AppServices
            .json()
            .a(TimeShiftConfig.class);

        // TimeShiftConfig.DEFAULT stays in place if the IOException branch is taken, and is also
        // passed as the default to Json.fromJsonOrDefault.
        Object timeShift = TimeShiftConfig.DEFAULT;
        try {
            // keeps the IOException catch legal
            if (false) {
                throw (IOException) null;
            }
            timeShift = Json.fromJsonOrDefault(sharedConfig.getString("cfg_tis_timeshift"), type, timeShift);
        } catch (IOException e) {
            // A parse failure is logged under the SharedConfig logger with its key and reported
            // through AppServices.errors(), and the screen continues with the default config.
            LoggerFactory.getLogger("SharedConfig").error("Error while parsing '{}'\n", "cfg_tis_timeshift", e);
            AppServices.errors().e(e);
        }

        Checks.checkNotNull(timeShift);
        // The config object is cast to TimeShiftConfigValue to reach its catchup section.
        catchupConfig = ((TimeShiftConfigValue) (TimeShiftConfig) timeShift).catchup;
        recordingAutoOptions = O().getIntArray(R.array.settings_catchup_recording_auto);

        super.h0(savedInstanceState);
    }

    @Override
    public void p1(List<j_2> actions, Bundle savedInstanceState) {
        TimeShiftConfig.Catchup catchupConfig = this.catchupConfig;
        // Catchup rows appear only when a catchup section exists and its enabled flag is set.
        if (catchupConfig != null && ((CatchupConfigValue) catchupConfig).enabled) {
            Context context = O0();

            j_2.a_2 infoAction = new j_2.a_2(context);
            infoAction.b_4 = ACTION_ID_CATCHUP_INFO;
            // The loading title is replaced by showCatchupInfo once the load delivers a result.
            infoAction.c = R(R.string.iptv_settings_catchup_info_loading_title);
            infoAction.m(true);
            infoAction.h(false);
            infoAction.j(R.drawable.ic_settings_action_catchup_info);
            actions.add(infoAction.p());

            j_2.a_2 dividerAction = new j_2.a_2(context);
            dividerAction.b_4 = ACTION_ID_DIVIDER;
            dividerAction.h(false);
            actions.add(dividerAction.p());

            CatchupConfigValue catchupSettings = (CatchupConfigValue) this.catchupConfig;

            // The auto-recording group needs both recordingEnabled and recordingAutoEnabled.
            if (catchupSettings.recordingEnabled && catchupSettings.recordingAutoEnabled) {
                Context rootContext = O0();

                int currentAutoRec = recordingAutoSetting.recordingAuto.get().intValue();
                // A stored -2 is treated as unknown and replaced by recordingAutoDefault from the
                // config, but only for deciding which option is checked; nothing is written back.
                if (currentAutoRec == -2) {
                    currentAutoRec = catchupSettings.recordingAutoDefault;
                    log.debug("Unknown recording-auto. Fallback to: {}", RecordingAutoPrefs.toName(currentAutoRec));
                }
                a0.a_2 builder = a0.z(recordingAutoOptions.length);

                for (int i = 0, length = recordingAutoOptions.length; i != length; ++i) {
                    final int value = recordingAutoOptions[i];
                    final j_2.a_2 builderAction = new j_2.a_2(rootContext);

                    builderAction.b_4 = ACTION_ID_RECORDING_AUTO_START + i;

                    final String title;
                    if (value == -1) {
                        title = R(R.string.iptv_settings_catchup_recording_auto_none);
                    } else if (value == 0) {
                        title = R(R.string.iptv_settings_catchup_recording_auto_current);
                    } else if (value > 0) {
                        // A positive value n is shown as the last n + 1 days, so 2 gives the
                        // plural string formatted with 3.
                        final int daysCount = value + 1;
                        title = O().getQuantityString(
                            R.plurals.iptv_settings_catchup_recording_auto_last, daysCount, daysCount);
                    } else {
                        // Values below -1 are rejected, so the resource array may hold only -1, 0
                        // or positive values.
                        throw new IllegalArgumentException("Unexpected auto recording value: " + value);
                    }

                    builderAction.c = title;
                    // Only the option equal to the current value is checked; if none matches, no
                    // option is checked.
                    builderAction.c(currentAutoRec == value);
                    builderAction.b(1);

                    builder.f(builderAction.p());
                }

                j_2.a_2 recordingAutoAction = new j_2.a_2(rootContext);
                recordingAutoAction.b_4 = ACTION_ID_RECORDING_AUTO;
                recordingAutoAction.o(R.string.iptv_settings_catchup_recording_auto_title);
                recordingAutoAction.e(R.string.iptv_settings_catchup_recording_auto_desc);
                // The collected option actions are assigned to the group action built here.
                recordingAutoAction.o = builder.i();
                actions.add(recordingAutoAction.p());
            }

            // The info load starts only after the rows are added: the availability check feeds
            // loadCatchupInfo, reportCatchupPerf records the trace, and the result goes to
            // showCatchupInfo, with UiHelpers.logError tagged "Catchup info" given as the error
            // handler.
            TvProviderAvailability.check()
                .s(this::loadCatchupInfo)
                .i(Helpers.perfTrace(
                    R.string.fb_perf_settings_catchup_info_trace,
                    SettingsCatchupFragment::reportCatchupPerf
                ))
                .B(h.c.i0.a.a_2.b())
                .i(g())
                .D(this::showCatchupInfo, UiHelpers.logError(log, "Catchup info"));

        } else {
            log.warn("Catchup is disabled.");
            j_2.a_2 disabledAction = new j_2.a_2(O0());
            // The disabled notice reuses ACTION_ID_CATCHUP_INFO, and no load is started in this
            // branch.
            disabledAction.b_4 = ACTION_ID_CATCHUP_INFO;
            disabledAction.o(R.string.iptv_settings_catchup_info_disabled_title);
            disabledAction.m(true);
            disabledAction.j(R.drawable.ic_action_warning);
            actions.add(disabledAction.p());
        }
    }

    @Override
    public o_2 q1() {
        return new o_2() {

            @Override
            public int d(j_2 action) {
                // Only the divider row gets VIEW_TYPE_DIVIDER; every other action keeps the
                // default view type.
                if (((int) action.a) == ACTION_ID_DIVIDER) {
                    return VIEW_TYPE_DIVIDER;
                } else {
                    return super.d(action);
                }
            }

            @Override
            public int k(int viewType) {
                if (viewType == VIEW_TYPE_DIVIDER) {
                    return R.layout.guidedactions_divider;
                } else {
                    return super.k(viewType);
                }
            }
        };
    }

    @Override
    public b.m.p.i_2.a_2 t1(Bundle savedInstanceState) {
        return new b.m.p.i_2.a_2(
            R(R.string.iptv_settings_catchup_title),
            null,
            R(R.string.iptv_settings_landing_title),
            O0().getDrawable(R.drawable.ic_settings_catchup)
        );
    }

    @Override
    public boolean z1(j_2 action) {
        int actionId = (int) action.a;

        // A linear scan over option indexes, in which ID 10000 + i selects
        // recordingAutoOptions[i]; for example, 10001 picks the second option.
        for (int i = 0; i < recordingAutoOptions.length; ++i) {
            if (actionId == (ACTION_ID_RECORDING_AUTO_START + i)) {
                int autoRecord = recordingAutoOptions[i];
                String autoRecName = RecordingAutoPrefs.toName(autoRecord);

                log.debug("New auto recording selected: {}", autoRecName);
                // The raw option value is stored, and p1 reads it back to decide which option is
                // checked.
                recordingAutoSetting.recordingAuto.set(autoRecord);

                // The event is sent only when analyticsEvents is set, and carries the option name
                // from RecordingAutoPrefs.toName as its value.
                h.c.r0.b_2<Object> actionSubject = analyticsEvents;
                if (actionSubject != null) {
                    actionSubject.e(new SettingEvent(
                        R(R.string.a_settings_catchup_category),
                        R(R.string.a_settings_catchup_recording_auto),
                        autoRecName
                    ));
                }
                return true;
            }
        }

        // IDs that are not auto-recording options, such as the info row or the divider, are not
        // handled here.
        return false;
    }
}
