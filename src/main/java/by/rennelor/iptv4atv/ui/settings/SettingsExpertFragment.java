/*
 * Builds the expert playback settings screen as a leanback guided step with three groups (H.264,
 * decoders, HLS) and writes each toggle back into the cached player settings preference. onCreate
 * fetches the remote config and the preference before the base class creates the actions.
 * buildSettingsItems turns the stored settings into checkbox and radio items.
 * onSubGuidedActionClicked rebuilds an immutable PlayerSettings for the changed field and reports
 * a UserAction. onStart probes the device codecs for tunneled playback off the main thread and
 * rebuilds the list with the result.
 */
package by.rennelor.iptv4atv.ui.settings;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import checks.Assertions;

import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;

import common.YesNo;

import analytics.Analytics;

import app.sharedconfig.SharedConfig;

import app.events.UserAction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import playback.DecoderModes;

import player.settings.DecodersSettings;
import player.settings.H264Settings;
import player.settings.PlayerSettings;

import prefs.store.CachedPreference;

import app.rx.LoggingErrorConsumerFactory;

import java.util.List;

public final class SettingsExpertFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("SettingsExpertFragment");

    /**
     * Sub-action ids run in sequence from 101: nonIdr 101, auDetect 102, hwOnly 103, hwPrefer 104,
     * swPrefer 105, tunneled 106. The click handler tells items apart only by these values, so
     * they must stay distinct.
     */
    public static final long nonIdrId = 101;
    public static final long auDetectId = nonIdrId + 1;
    public static final long hwOnlyId = auDetectId + 1;
    public static final long hwPreferId = hwOnlyId + 1;
    public static final long swPreferId = hwPreferId + 1;
    public static final long tunneledId = swPreferId + 1;

    /**
     * Skips ahead by three, giving hlsId 109 and hlsMuxedId 110. hlsId is set on the group item so
     * that findActionById can find it again and re-expand it after a rebuild.
     */
    public static final long hlsId = tunneledId + 3;
    public static final long hlsMuxedId = hlsId + 1;

    public SharedConfig prefs;
    public CachedPreference<PlayerSettings> playerSettings;

    /**
     * Starts true, so the tunneling item is enabled until the codec scan in onStart finishes.
     * After that it holds the scan result and decides both the item's enabled state and its
     * description.
     */
    public boolean tunnelingSupported = true;

    @Override
    public final void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Items are built from the stored settings on each call, so the screen shows whatever is
        // persisted when it is created.
        actions.addAll(buildSettingsItems());
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Guidance arguments are title, description, breadcrumb and icon; the breadcrumb shows the
        // playback settings title.
        return new GuidanceStylist.Guidance(//
                getString(R.string.iptv_settings_expert_title),//
                getString(R.string.iptv_settings_expert_desc),//
                getString(R.string.iptv_settings_playback_title),//
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings_expert));
    }

    /**
     * Dispatches on the clicked sub-action id through three stages (H.264 checkboxes, decoder
     * items, HLS checkbox), and a stage is skipped once an earlier one has set handled. Each stage
     * reads the current PlayerSettings, rebuilds only the changed nested object via toBuilder,
     * stores the new tree with set and reports the change. It returns false in every case, which
     * in leanback keeps the sub-action list expanded after the click.
     */
    @Override
    public final boolean onSubGuidedActionClicked(GuidedAction action) {
        boolean handled = false;
        if (action.getId() == nonIdrId) {
            handled = true;
            final boolean allowNonIdr = action.isChecked();
            logger.debug("H264: Allow non-IDR keyframes changed to: {}", allowNonIdr);

            final PlayerSettings settings = playerSettings.get();
            // Settings objects are immutable, so changing one H.264 flag means rebuilding the
            // h264, expert and top-level objects from the snapshot taken just above.
            this.playerSettings.set(settings.toBuilder()
                    .expert(settings.getExpert().toBuilder()
                            .h264(settings.getExpert().getH264().toBuilder()
                                    .allowNonIdrKeyframes(allowNonIdr)
                                    .build())
                            .build())
                    .build());

            showSettingChanged(R.string.a_settings_expert_h264_allow_non_idr, allowNonIdr);

        } else if (action.getId() == auDetectId) {
            handled = true;
            final boolean detectAuds = action.isChecked();
            logger.debug("H264: Detect access units changed to: {}", detectAuds);

            final PlayerSettings settings = playerSettings.get();
            this.playerSettings.set(settings.toBuilder()
                    .expert(settings.getExpert().toBuilder()
                            .h264(settings.getExpert().getH264().toBuilder()
                                    .detectAccessUnits(detectAuds)
                                    .build())
                            .build())
                    .build());

            showSettingChanged(R.string.a_settings_expert_h264_detect_auds, detectAuds);
        }

        if (!handled) {
            final PlayerSettings settings = playerSettings.get();

            // decoders starts as the stored value and is replaced only when one of the four
            // decoder ids matches; the shared save below runs only in that case.
            DecodersSettings decoders = settings.getExpert().getDecoders();
            if (action.getId() == hwOnlyId) {
                handled = true;
                // These mode numbers must match the radio items in buildSettingsItems, which check
                // currentMode against 1, 2 and 3.
                decoders = decoders.toBuilder()
                        .mode(1) // hardware only
                        .build();

            } else if (action.getId() == hwPreferId) {
                handled = true;
                decoders = decoders.toBuilder()
                        .mode(2) // hardware preferred
                        .build();

            } else if (action.getId() == swPreferId) {
                handled = true;
                decoders = decoders.toBuilder()
                        .mode(3) // software preferred
                        .build();

            } else if (action.getId() == tunneledId) {
                handled = true;
                decoders = decoders.toBuilder()
                        .tunneledPlayback(action.isChecked() ? YesNo.YES : YesNo.NO)
                        .build();
            }

            if (handled) {
                logger.debug("Decoders: settings changed to: {}", decoders);
                this.playerSettings.set(settings.toBuilder()
                        .expert(settings.getExpert().toBuilder()
                                .decoders(decoders)
                                .build())
                        .build());

                // A mode change is reported with the name from DecoderModes.NAMES at the new
                // mode's index. For example, hwPreferId stores 2 and reports NAMES[2]. The index
                // is 1 to 3 here because it was just set above.
                if (action.getId() == hwOnlyId || action.getId() == hwPreferId || action.getId() == swPreferId) {
                    final String mode = DecoderModes.NAMES[decoders.getMode()];
                    logEvent(
                            new UserAction(getString(R.string.a_main_category), getString(R.string.a_settings_expert_decoders_mode), mode)
                    );

                } else if (action.getId() == tunneledId) {
                    final boolean tunneled;
                    // The value was just set from the checkbox, so only YES or NO reaches this
                    // switch; it turns the value back into a boolean for the on/off report.
                    switch (decoders.getTunneledPlayback()) {
                        case YesNo.YES:
                            tunneled = true;
                            break;
                        case YesNo.NO:
                            tunneled = false;
                            break;
                        default:
                            throw new IllegalArgumentException(
                                    "Unknown YesNo value: ".concat(YesNo.name(decoders.getTunneledPlayback())));
                    }
                    showSettingChanged(R.string.a_settings_expert_decoders_tunneling, tunneled);
                }
            }
        }

        if (!handled) {
            if (action.getId() == hlsMuxedId) {
                handled = true;

                // Checked stores YES, unchecked stores NO.
                final boolean allowSingleConnection = action.isChecked();
                logger.debug("Hls: Single connection mode changed to: {}", allowSingleConnection);

                final PlayerSettings settings = playerSettings.get();
                this.playerSettings.set(settings.toBuilder()
                        .expert(settings.getExpert().toBuilder()
                                .hls(settings.getExpert().getHls().toBuilder()
                                        .allowMuxedMpegTsTracks(allowSingleConnection ? YesNo.YES : YesNo.NO)
                                        .build())
                                .build())
                        .build());

                showSettingChanged(R.string.a_settings_expert_hls_muxed_mpegts_tracks, allowSingleConnection);

                // rebuild to refresh the description and keep the HLS group open
                setActions(buildSettingsItems());
                // Rebuilding replaces every item, so the HLS group is looked up by its id and
                // expanded again; false expands it without a transition.
                expandAction(findActionById(hlsId), false);
            }
        }

        if (!handled) {
            // Reached only for an id that no stage matched, such as an item added to the list
            // without a branch here.
            Assertions.fail("Unknown sub action: " + action.getId());
        }
        return false;
    }

    /**
     * Both fields are assigned before super.onCreate because the leanback base onCreate calls
     * onCreateActions, which reads both through buildSettingsItems.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        this.prefs = Analytics.remoteConfig();
        this.playerSettings = Analytics.instance.component.getPlayerSettingsStore().preference;

        super.onCreate(savedInstanceState);
    }

    /**
     * Turns the current settings into the three top-level groups. It is called on creation, after
     * the HLS toggle and after the tunneling scan, and it reads the preference afresh each time.
     */
    public final ImmutableList<GuidedAction> buildSettingsItems() {

        final Context context = requireContext();
        final H264Settings h264 = playerSettings.get().getExpert().getH264();
        final GuidedAction.Builder h264Builder = new GuidedAction.Builder(context)
                .title(R.string.iptv_settings_expert_h264_title);

        final GuidedAction nonIdrAction = new GuidedAction.Builder(context)
                .id(nonIdrId)
                .title(R.string.iptv_settings_expert_h264_nonidr_title)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(h264.getAllowNonIdrKeyframes())
                .build();

        final GuidedAction auDetectionAction = new GuidedAction.Builder(context)
                .id(auDetectId)
                .title(R.string.iptv_settings_expert_h264_auds_title)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(h264.getDetectAccessUnits())
                .build();
        h264Builder.subActions(ImmutableList.of(nonIdrAction, auDetectionAction));

        final ImmutableList.Builder<GuidedAction> decodersSubactions = new ImmutableList.Builder<>();
        final DecodersSettings decoders = playerSettings.get().getExpert().getDecoders();
        // mode 0 is unset: fall back to the configured default
        final int currentMode = decoders.getMode() != 0 ?
                decoders.getMode() : DecodersSettings.parseMode(prefs.getString("def_player_settings_decoders_mode"));

        // decoder modes share one radio group (check set 100)
        decodersSubactions.add(new GuidedAction.Builder(context)
                .id(hwOnlyId)
                .title(R.string.iptv_settings_expert_decoders_hw_only_title)
                .description(R.string.iptv_settings_expert_decoders_hw_only_desc)
                .multilineDescription(true)
                .checkSetId(100)
                .checked(currentMode == 1)
                .build());

        decodersSubactions.add(new GuidedAction.Builder(context)
                .id(hwPreferId)
                .title(R.string.iptv_settings_expert_decoders_hw_prefer_title)
                .description(R.string.iptv_settings_expert_decoders_hw_prefer_desc)
                .multilineDescription(true)
                .checkSetId(100)
                .checked(currentMode == 2)
                .build());

        decodersSubactions.add(new GuidedAction.Builder(context)
                .id(swPreferId)
                .title(R.string.iptv_settings_expert_decoders_sw_prefer_title)
                .description(R.string.iptv_settings_expert_decoders_sw_prefer_desc)
                .multilineDescription(true)
                .checkSetId(100)
                .checked(currentMode == 3)
                .build());

        // When tunneling is unsupported, the item is disabled, shown unchecked whatever the stored
        // value, and given the alternative description.
        decodersSubactions.add(new GuidedAction.Builder(context)
                .id(tunneledId)
                .title(R.string.iptv_settings_expert_decoders_tunneled_playback_title)
                .description(tunnelingSupported ? R.string.iptv_settings_expert_decoders_tunneled_playback_desc : R.string.iptv_settings_expert_decoders_tunneled_playback_dis_desc)
                .multilineDescription(true)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(tunnelingSupported && YesNo.isYes(decoders.getTunneledPlayback(), () -> false))
                .enabled(tunnelingSupported)
                .build());

        final GuidedAction decodersAction = new GuidedAction.Builder(context)
                .title(R.string.iptv_settings_expert_decoders_title)
                .subActions(decodersSubactions.build())
                .build();

        // The stored flag picks both the checked state and which description is shown, so the
        // click handler rebuilds the list after this item is toggled.
        final boolean allowHlsSingleConnection = YesNo.isYes(playerSettings.get().getExpert().getHls().getAllowMuxedMpegTsTracks(), () -> false);
        final GuidedAction hlsAction = new GuidedAction.Builder(context)
                .id(hlsId)
                .title(R.string.iptv_settings_expert_hls_title)
                .subActions(ImmutableList.of(
                        new GuidedAction.Builder(context)
                                .id(hlsMuxedId)
                                .title(R.string.iptv_settings_expert_hls_muxed_tracks_title)
                                .multilineDescription(true)
                                .description(allowHlsSingleConnection ?
                                        R.string.iptv_settings_expert_hls_muxed_tracks_enabled_desc :
                                        R.string.iptv_settings_expert_hls_muxed_tracks_disabled_desc)
                                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                                .checked(allowHlsSingleConnection)
                                .build()))
                .build();

        // Only the HLS group carries an id, because it is the only group re-expanded after a
        // rebuild.
        return ImmutableList.of(h264Builder.build(), decodersAction, hlsAction);
    }

    /**
     * Reports a toggle as a UserAction made of the main category, the setting's label and the on
     * or off label. For example, enabling tunneling sends the tunneling label with the on label.
     */
    public final void showSettingChanged(@StringRes int setting, boolean value) {
        final String stateName = getString(value ? R.string.a_label_on : R.string.a_label_off);
        logEvent(
                new UserAction(getString(R.string.a_main_category), getString(setting), stateName)
        );
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Scans every regular codec on the computation scheduler and returns true at the first
        // decoder that advertises tunneled playback for any of its supported types. Encoders are
        // skipped because tunneling concerns playback.
        Single.fromCallable(() -> {
                    // any decoder able to do tunneled playback
                    for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                        if (info.isEncoder()) {
                            continue;
                        }
                        for (String type : info.getSupportedTypes()) {
                            if (info.getCapabilitiesForType(type)
                                    .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback)) {
                                return true;
                            }
                        }
                    }
                    return false;
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(supported -> {
                    // Runs on the main thread after observeOn, as setActions must, and rebuilds so
                    // the tunneling item picks up its new enabled state and description. If the
                    // scan fails, the error is only logged and tunnelingSupported keeps its
                    // previous value.
                    tunnelingSupported = supported;
                    setActions(buildSettingsItems());
                }, LoggingErrorConsumerFactory.create(logger, "Tunneled decoders check", null));
    }
}
