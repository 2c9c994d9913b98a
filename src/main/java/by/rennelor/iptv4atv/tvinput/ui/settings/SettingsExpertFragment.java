/*
 * Builds an expert playback settings screen from the PlayerSettings loaded in onCreate, as three
 * groups (H264, decoders, network) whose sub-actions reflect the stored values. A click on a
 * sub-action goes to e(), which tries the H264, decoders and network handlers in that order. The
 * handler that owns the action id rebuilds the immutable settings tree through its builders,
 * replaces the settings field, saves it with PlayerSettingsStore and emits an analytics event.
 * onStart runs a background check for tunneling decoders. If none is found, it clears
 * tunnelingSupported and rebuilds the action list so the tunneled-playback entry shows its
 * disabled text.
 */
package by.rennelor.iptv4atv.tvinput.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.d.i_2;
import c.n.d.j_2;
import c.z.q4;

import lib.common.analytics.events.LabeledEvent;
import lib.common.app.Services;
import lib.common.config.Config;
import lib.common.media.CodecUtils;
import lib.common.player.settings.model.DecodersSettings;
import lib.common.player.settings.model.DecodersSettingsImpl;
import lib.common.player.settings.model.ExpertSettings;
import lib.common.player.settings.model.ExpertSettingsImpl;
import lib.common.player.settings.model.H264SettingsImpl;
import lib.common.player.settings.model.NetworkSettingsImpl;
import lib.common.player.settings.model.PlayerSettings;
import lib.common.player.settings.model.PlayerSettingsImpl;
import lib.common.player.storage.PlayerSettingsStore;
import lib.common.player.tracking.labels.DecodersModeLabels;
import lib.common.ui.UiSession;
import lib.common.ui.toast.Toasts;
import lib.common.utils.TimeUtils;

import e.f.b.c.d0;

import i.d.b0;

import java.util.List;
import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsExpertFragment extends BaseFragment {

    public static final Logger logger = LoggerFactory.getLogger("SettingsExpertFragment");
    /**
     * Only read for the decoders-mode default, used when the stored mode is 0.
     */
    public static final Config prefs = Services.config();

    /**
     * Ids are grouped by section (1xxx H264, 2xxx decoders, 4xxx network) and are unique across
     * the screen, because e() passes every click through all three handlers and the first one that
     * matches the id claims it.
     */
    private static final int ACTION_ID_H264_NON_IDR = 1001;
    private static final int ACTION_ID_H264_AUDS = 1002;
    private static final int ACTION_ID_NETWORK_SINGLE_CONNECTION = 4001;
    private static final int ACTION_ID_NETWORK_FORCE_INSECURE = 4002;

    private static final int ACTION_ID_DECODERS_HW_ONLY = 2001;
    private static final int ACTION_ID_DECODERS_HW_PREFER = 2002;
    private static final int ACTION_ID_DECODERS_SW_PREFER = 2003;

    private static final int ACTION_ID_DECODERS_TUNNELED_PLAYBACK = 2011;

    /**
     * Current snapshot of all player settings. Each handler builds a new tree from it, assigns it
     * back here and saves it, so a later click starts from the latest values rather than from what
     * was loaded at creation.
     */
    public PlayerSettings settings = null;
    /**
     * The handler adds this to System.currentTimeMillis() to get the expiry time, so it is treated
     * as milliseconds.
     */
    public long forceInsecurePeriod;

    /**
     * We are not sure here what the current MediaCodec is, so we default to <code>true</code>.
     * Later will be potentially reverted.
     */
    public boolean tunnelingSupported = true;

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        return new i_2.a_2(
                getString(R.string.iptv_settings_expert_title),
                getString(R.string.iptv_settings_expert_desc),
                getString(R.string.iptv_settings_playback_title),
                requireContext().getDrawable(R.drawable.ic_settings_expert));
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        // The same list builder runs again from onStart when tunneling turns out to be
        // unavailable.
        actions.addAll(completeSubjectOnDetach());
    }

    /**
     * Reads the settings field through casts to the Impl classes, so settings must already be
     * loaded (onCreate) and be a PlayerSettingsImpl, or this throws. The result is a fixed
     * three-item list of H264, decoders and network groups, each holding its sub-actions.
     */
    public final List<j_2> completeSubjectOnDetach() {
        Context context = requireContext();

        // H264 settings.
        j_2.a_2 h264Builder = new j_2.a_2(context);
        h264Builder.d(R.string.iptv_settings_expert_h264_title);
        j_2 h264NonIdr;
        {
            j_2.a_2 nonIdrBuilder = new j_2.a_2(context);
            // The click handlers match on this id, so it must stay equal to the constant they
            // switch on.
            nonIdrBuilder.b = ACTION_ID_H264_NON_IDR;
            nonIdrBuilder.d(R.string.iptv_settings_expert_h264_nonidr_title);
            nonIdrBuilder.a(-1);
            // Shows the stored allowNonIdrKeyframes flag, so the list matches what was last saved.
            nonIdrBuilder.a(((H264SettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).h264)
                    .allowNonIdrKeyframes);
            h264NonIdr = nonIdrBuilder.b();
        }
        j_2 h264Auds;
        {
            j_2.a_2 audsBuilder = new j_2.a_2(context);
            audsBuilder.b = ACTION_ID_H264_AUDS;
            audsBuilder.d(R.string.iptv_settings_expert_h264_auds_title);
            audsBuilder.a(-1);
            audsBuilder.a(((H264SettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).h264)
                    .detectAccessUnits);
            h264Auds = audsBuilder.b();
        }
        h264Builder.o = d0.a(h264NonIdr, h264Auds);
        j_2 h264 = h264Builder.b();

        // DECODERS
        d0.a_2 decodersActionsBuilder = d0.o();
        DecodersSettingsImpl decodersValues =
                (DecodersSettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).decoders;

        // mode 0 is not set yet: fall back to the configured default
        int mode = decodersValues.mode;
        if (mode == 0) {
            mode = DecodersSettings.parseMode(prefs.getString("def_player_settings_decoders_mode"));
        }
        // The raw stored value is passed on below together with a config key. It is not resolved
        // here the way mode is.
        int tunneling = decodersValues.tunneling;

        j_2 decodersHwOnly;
        {
            j_2.a_2 hwOnlyBuilder = new j_2.a_2(context);
            hwOnlyBuilder.b = ACTION_ID_DECODERS_HW_ONLY;
            hwOnlyBuilder.d(R.string.iptv_settings_expert_decoders_hw_only_title);
            hwOnlyBuilder.b(R.string.iptv_settings_expert_decoders_hw_only_desc);
            hwOnlyBuilder.g(true);
            hwOnlyBuilder.a(100);
            // Modes 1, 2 and 3 map to HW only, HW prefer and SW prefer, so exactly one of the
            // three matches. Example: stored mode 0 with a config default that parses to 2 marks
            // only HW prefer.
            hwOnlyBuilder.a(mode == 1);
            decodersHwOnly = hwOnlyBuilder.b();
        }
        decodersActionsBuilder.a(decodersHwOnly);

        j_2 decodersHwPrefer;
        {
            j_2.a_2 hwPreferBuilder = new j_2.a_2(context);
            hwPreferBuilder.b = ACTION_ID_DECODERS_HW_PREFER;
            hwPreferBuilder.d(R.string.iptv_settings_expert_decoders_hw_prefer_title);
            hwPreferBuilder.b(R.string.iptv_settings_expert_decoders_hw_prefer_desc);
            hwPreferBuilder.g(true);
            hwPreferBuilder.a(100);
            hwPreferBuilder.a(mode == 2);
            decodersHwPrefer = hwPreferBuilder.b();
        }
        decodersActionsBuilder.a(decodersHwPrefer);

        j_2 decodersSwPrefer;
        {
            j_2.a_2 swPreferBuilder = new j_2.a_2(context);
            swPreferBuilder.b = ACTION_ID_DECODERS_SW_PREFER;
            swPreferBuilder.d(R.string.iptv_settings_expert_decoders_sw_prefer_title);
            swPreferBuilder.b(R.string.iptv_settings_expert_decoders_sw_prefer_desc);
            swPreferBuilder.g(true);
            swPreferBuilder.a(100);
            swPreferBuilder.a(mode == 3);
            decodersSwPrefer = swPreferBuilder.b();
        }
        decodersActionsBuilder.a(decodersSwPrefer);


        j_2 tunneledPlayback;
        {
            j_2.a_2 tunneledBuilder = new j_2.a_2(context);
            tunneledBuilder.b = ACTION_ID_DECODERS_TUNNELED_PLAYBACK;
            tunneledBuilder.d(R.string.iptv_settings_expert_decoders_tunneled_playback_title);
            // The description alone tells the user why the entry cannot be used once the
            // background check in onStart has cleared tunnelingSupported.
            tunneledBuilder.b(tunnelingSupported ?
                    R.string.iptv_settings_expert_decoders_tunneled_playback_desc : R.string.iptv_settings_expert_decoders_tunneled_playback_dis_desc);
            tunneledBuilder.g(true);
            tunneledBuilder.a(-1);
            // Gated on tunnelingSupported, so an unsupported device never shows this as on,
            // whatever tunneling value is stored.
            tunneledBuilder.a(tunnelingSupported && q4.a(tunneling, "def_player_settings_tunneled_playback"));
            tunneledBuilder.c(tunnelingSupported);
            tunneledPlayback = tunneledBuilder.b();
        }
        decodersActionsBuilder.a(tunneledPlayback);

        j_2 decoders;
        {
            j_2.a_2 decodersBuilder = new j_2.a_2(context);
            decodersBuilder.d(R.string.iptv_settings_expert_decoders_title);
            decodersBuilder.o = decodersActionsBuilder.a();
            decoders = decodersBuilder.b();
        }

        // NETWORK
        NetworkSettingsImpl networkValues =
                (NetworkSettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).network;
        // Taken once and compared against the stored expiry to decide the force-insecure state.
        long now = System.currentTimeMillis();
        j_2.a_2 networkBuilder = new j_2.a_2(context);
        networkBuilder.d(R.string.iptv_settings_expert_network_title);

        // Single connection.
        j_2 singleConnection;
        {
            j_2.a_2 singleConnectionBuilder = new j_2.a_2(context);
            singleConnectionBuilder.b = ACTION_ID_NETWORK_SINGLE_CONNECTION;
            singleConnectionBuilder.d(R.string.iptv_settings_expert_network_single_connection_title);
            singleConnectionBuilder.g(true);
            singleConnectionBuilder.a(-1);
            singleConnectionBuilder.a(q4.a(networkValues.singleConnectionMode,
                    "def_player_settings_network_single_connection"));
            singleConnection = singleConnectionBuilder.b();
        }

        // Force insecure connection.
        j_2 forceInsecure;
        {
            j_2.a_2 forceInsecureBuilder = new j_2.a_2(context);
            forceInsecureBuilder.b = ACTION_ID_NETWORK_FORCE_INSECURE;
            forceInsecureBuilder.d(R.string.iptv_settings_expert_network_force_insecure_title);
            long forceInsecureTill = networkValues.forceInsecureConnectionTillTimestamp;
            long descriptionNow = System.currentTimeMillis();
            // An expiry already in the past gives an empty description. Otherwise the text shows
            // the time left. Example: an expiry 90000 ms ahead formats the span from
            // descriptionNow to that moment.
            forceInsecureBuilder.e = forceInsecureTill < descriptionNow ?
                    "" : getString(R.string.iptv_settings_expert_network_force_insecure_desc,
                                   TimeUtils.formatTimeLeft(forceInsecureTill, descriptionNow));
            forceInsecureBuilder.g(true);
            forceInsecureBuilder.a(-1);
            // On only while the expiry is strictly in the future. The 0 stored when the user
            // switches it off therefore always reads as off.
            forceInsecureBuilder.a(networkValues.forceInsecureConnectionTillTimestamp > now);
            forceInsecure = forceInsecureBuilder.b();
        }
        networkBuilder.o = d0.a(singleConnection, forceInsecure);
        j_2 network = networkBuilder.b();

        return d0.a(h264, decoders, network);
    }

    @Override
    public boolean e(j_2 action) {
        // Short-circuit order matters: each handler returns false for ids it does not own, so the
        // next one is tried. The decoders handler returns false through its default branch.
        if (onH264ActionClicked(requireContext(), action) ||
            onDecodersActionClicked(requireContext(), action) ||
            onNetworkActionClicked(requireContext(), action)) {
            return false;
        }

        // Reached only when no handler recognises the id.
        throw new IllegalStateException("Unknown sub action: " + action.a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before the superclass onCreate and before any action list is built, because
        // completeSubjectOnDetach dereferences settings without a null check.
        settings = PlayerSettingsStore.load(requireContext());
        //noinspection ConstantConditions
        forceInsecurePeriod = TimeUtils.parseDuration(
                Services.config().getString("cfg_force_insecure_connections_period"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        f.l = new UiSession();

        // check whether tunneled playback is supported on current device
        // if not, tunneled playback action is displayed as disabled
        b0.b(CodecUtils::hasTunnelingDecoder)
          .b(i.d.p0.a_2.b)
          .a(i.d.h0.a.a_2.a())
          .a(bindToLifecycle())
          .a(hasTunneledDecoder -> {
              // Written before any refresh, so a rebuilt list uses the checked result.
              tunnelingSupported = hasTunneledDecoder;
              logger.debug("Device {} decoders with tunneling", hasTunneledDecoder ? "has" : "does not have");
              // A refresh is needed only on false, because the field starts true and the first
              // list was already built for the supported case.
              if (!hasTunneledDecoder) {
                  // refresh actions
                  b(completeSubjectOnDetach());
              }
          }, e -> {
              // A cancellation tied to the lifecycle is expected and only logged. Any other error
              // is reported, and tunnelingSupported keeps its current value, true unless changed
              // earlier.
              if (e instanceof CancellationException) {
                  logger.debug("Tunneled decoders check was cancelled due lifecycle");
              } else {
                  logger.warn("Error while checking for tunneling decoders. Ignore.\n", e);
                  Services.crashReporter().report(e);
              }
          });
    }

    /**
     * Handles the two H264 ids and returns false for anything else. For each id it reads the new
     * state from action.c(), combines it with the other, unchanged flag into a new
     * H264SettingsImpl, rebuilds the expert and player settings, saves them and tracks the toggle.
     */
    private boolean onH264ActionClicked(Context context, j_2 action) {

        boolean isToggled = false;

        switch ((int) action.a) {
            case ACTION_ID_H264_NON_IDR: {
                boolean newValue = action.c();
                logger.debug("H264: Allow non-IDR keyframes changed to: {}", newValue);
                PlayerSettings.Builder settingsBuilder = settings.toBuilder();
                ExpertSettings.Builder expertBuilder = ((PlayerSettingsImpl) settings).expert.toBuilder();
                H264SettingsImpl h264 =
                        (H264SettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).h264;
                // The other flag is copied from the current settings, so only the clicked option
                // changes.
                Boolean detectAccessUnits = h264.detectAccessUnits;
                Boolean allowNonIdr = newValue;
                String missing = "";
                if (allowNonIdr == null) {
                    missing += " allowNonIdrKeyframes";
                }
                if (detectAccessUnits == null) {
                    missing += " detectAccessUnits";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                expertBuilder.h264(new H264SettingsImpl(allowNonIdr.booleanValue(),
                        detectAccessUnits.booleanValue(), null));
                settingsBuilder.expert(expertBuilder.build());
                // The field is replaced before saving, so the screen state and the stored state
                // stay equal and the next click builds on this result.
                settings = settingsBuilder.build();
                PlayerSettingsStore.save(context, settings);
                trackToggle(R.string.a_settings_expert_h264_allow_non_idr, newValue);
                isToggled = true;
                break;
            }
            case ACTION_ID_H264_AUDS: {
                boolean newValue = action.c();
                logger.debug("H264: Detect access units changed to: {}", newValue);
                PlayerSettings.Builder settingsBuilder = settings.toBuilder();
                ExpertSettings.Builder expertBuilder = ((PlayerSettingsImpl) settings).expert.toBuilder();
                H264SettingsImpl h264 =
                        (H264SettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).h264;
                Boolean allowNonIdr = h264.allowNonIdrKeyframes;
                Boolean detectAccessUnits = newValue;
                String missing = "";
                if (allowNonIdr == null) {
                    missing += " allowNonIdrKeyframes";
                }
                if (detectAccessUnits == null) {
                    missing += " detectAccessUnits";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                expertBuilder.h264(new H264SettingsImpl(allowNonIdr.booleanValue(),
                        detectAccessUnits.booleanValue(), null));
                settingsBuilder.expert(expertBuilder.build());
                settings = settingsBuilder.build();
                PlayerSettingsStore.save(context, settings);
                trackToggle(R.string.a_settings_expert_h264_detect_auds, newValue);
                isToggled = true;
                break;
            }
        }
        return isToggled;
    }

    private boolean onNetworkActionClicked(Context context, j_2 action) {
        boolean isToggled = false;

        switch ((int) action.a) {
            case ACTION_ID_NETWORK_SINGLE_CONNECTION: {
                // The toggle is stored as an int mode: 1 for on, 0 for off.
                int newValue = action.c() ? 1 : 0;
                logger.debug("Network: Single connection mode changed to: {}", newValue != 0);

                PlayerSettings.Builder settingsBuilder = settings.toBuilder();
                ExpertSettings.Builder expertBuilder = ((PlayerSettingsImpl) settings).expert.toBuilder();
                NetworkSettingsImpl network =
                        (NetworkSettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).network;
                // The force-insecure expiry is carried over unchanged, so toggling single
                // connection does not cancel an active force-insecure period.
                Long forceInsecureTill = network.forceInsecureConnectionTillTimestamp;
                Integer singleConnectionMode = newValue;
                String missing = "";
                if (singleConnectionMode == null) {
                    missing = " singleConnectionMode";
                }
                if (forceInsecureTill == null) {
                    missing += " forceInsecureConnectionTillTimestamp";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                expertBuilder.network(new NetworkSettingsImpl(singleConnectionMode.intValue(),
                        forceInsecureTill.longValue(), null));
                settingsBuilder.expert(expertBuilder.build());
                settings = settingsBuilder.build();
                PlayerSettingsStore.save(context, settings);
                trackToggle(R.string.a_settings_expert_network_single_connection, newValue != 0);
                isToggled = true;
                break;
            }

            case ACTION_ID_NETWORK_FORCE_INSECURE:
                boolean currentToggle = action.c();
                // Switching on sets the expiry one configured period ahead. For example, a period
                // of 3600000 puts it one hour from now. Switching off stores 0, which
                // completeSubjectOnDetach always reads as expired.
                long msValue = currentToggle ? System.currentTimeMillis() + forceInsecurePeriod : 0L;
                logger.debug("Network: Force insecure changed to: {} (timestamp: {})", currentToggle, msValue);
                PlayerSettings.Builder settingsBuilder = settings.toBuilder();
                ExpertSettings.Builder expertBuilder = ((PlayerSettingsImpl) settings).expert.toBuilder();
                NetworkSettingsImpl network =
                        (NetworkSettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).network;
                // Single connection mode is carried over, so only the expiry changes.
                Integer singleConnectionMode = network.singleConnectionMode;
                Long forceInsecureTill = msValue;
                String missing = "";
                if (singleConnectionMode == null) {
                    missing = " singleConnectionMode";
                }
                if (forceInsecureTill == null) {
                    missing += " forceInsecureConnectionTillTimestamp";
                }
                if (!missing.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + missing);
                }
                expertBuilder.network(new NetworkSettingsImpl(singleConnectionMode.intValue(),
                        forceInsecureTill.longValue(), null));
                settingsBuilder.expert(expertBuilder.build());
                settings = settingsBuilder.build();
                PlayerSettingsStore.save(context, settings);

                // The toast appears only when enabling, and shows how long the forced insecure
                // mode will last.
                if (currentToggle) {
                    Toasts.show(context,
                            getString(R.string.iptv_settings_expert_network_force_insecure_toast,
                                    TimeUtils.formatTimeLeft(msValue, System.currentTimeMillis())),
                            Toast.LENGTH_LONG
                    );
                }

                trackToggle(R.string.a_settings_expert_network_force_insecure, currentToggle);
                isToggled = true;
                break;
        }
        return isToggled;
    }

    /**
     * The first switch maps the three mode ids to mode numbers 1 to 3. The second applies either
     * that mode or the tunneling toggle to a builder seeded from the current decoders. Any other
     * id returns false, so e() goes on to the network handler.
     */
    private boolean onDecodersActionClicked(Context context, j_2 action) {
        int updatedMode = 0;
        switch ((int) action.a) {
            case ACTION_ID_DECODERS_HW_ONLY:
                updatedMode = 1;
                break;
            case ACTION_ID_DECODERS_HW_PREFER:
                updatedMode = 2;
                break;
            case ACTION_ID_DECODERS_SW_PREFER:
                updatedMode = 3;
                break;
        }
        DecodersSettingsImpl currentDecoders =
                (DecodersSettingsImpl) ((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).decoders;
        // Seeded with the current values, so the field not being changed (mode or tunneling) keeps
        // its stored value.
        DecodersSettings.Builder newValue = new DecodersSettingsImpl.Builder(currentDecoders, null);
        switch ((int) action.a) {
            case ACTION_ID_DECODERS_HW_ONLY:
            case ACTION_ID_DECODERS_HW_PREFER:
            case ACTION_ID_DECODERS_SW_PREFER: {
                newValue.mode(updatedMode);
                break;
            }
            case ACTION_ID_DECODERS_TUNNELED_PLAYBACK: {
                newValue.tunneling(action.c() ? 1 : 0);
                break;
            }
            default:
                return false;
        }

        DecodersSettings updated = newValue.build();

        // An unchanged result skips the save and the analytics event. An example is clicking HW
        // prefer while it is already selected. The method still returns true.
        if (((ExpertSettingsImpl) ((PlayerSettingsImpl) settings).expert).decoders.equals(updated)) {
            logger.debug("Decoders: same settings: {}. Ignore", updated);
        } else {
            logger.debug("Decoders: settings changed to: {}", updated);

            PlayerSettings.Builder settingsBuilder = settings.toBuilder();
            ExpertSettings.Builder expertBuilder = ((PlayerSettingsImpl) settings).expert.toBuilder();
            expertBuilder.decoders(updated);
            settingsBuilder.expert(expertBuilder.build());
            settings = settingsBuilder.build();
            PlayerSettingsStore.save(context, settings);
            switch ((int) action.a) {
                case ACTION_ID_DECODERS_HW_ONLY:
                case ACTION_ID_DECODERS_HW_PREFER:
                case ACTION_ID_DECODERS_SW_PREFER: {
                    trackEvent(R.string.a_settings_expert_decoders_mode,
                            DecodersModeLabels.LABELS[((DecodersSettingsImpl) updated).mode]);
                    break;
                }
                case ACTION_ID_DECODERS_TUNNELED_PLAYBACK: {
                    int tunneling = ((DecodersSettingsImpl) updated).tunneling;
                    boolean tunnelingEnabled;
                    // Only 0 or 1 can arrive here, because the tunneling branch above stores
                    // action.c() as 1 or 0.
                    if (tunneling == 0) {
                        tunnelingEnabled = false;
                    } else if (tunneling == 1) {
                        tunnelingEnabled = true;
                    } else {
                        throw new IllegalArgumentException("Unknown YesNo value: " + tunneling);
                    }
                    trackToggle(R.string.a_settings_expert_decoders_tunneling, tunnelingEnabled);
                    break;
                }
            }
        }

        // True for every decoder id, whether or not anything was saved.
        return true;
    }

    /**
     * Turns the boolean into the localized on or off label and sends it as the event value.
     */
    public final void trackToggle(int keyEventId, boolean state) {
        trackEvent(keyEventId, getString(state ? R.string.a_label_on : R.string.a_label_off));
    }

    public final void trackEvent(int keyEventId, String value) {
        // The category is the main analytics category, and the event name comes from the given
        // string resource.
        LabeledEvent event = new LabeledEvent(getString(R.string.a_main_category), getString(keyEventId), value);
        i.d.q0.b_2<Object> subject = this.lifecycleSubject;
        // With no lifecycleSubject, the event is dropped without error.
        if (subject != null) {
            subject.a(event);
        }
    }

}
