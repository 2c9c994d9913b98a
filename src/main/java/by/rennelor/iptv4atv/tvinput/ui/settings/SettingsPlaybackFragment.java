/*
 * Builds the playback settings list with three rows (buffer size, scale mode and an expert entry)
 * and applies the user's picks to the stored settings. a(List, Bundle) reads the stored settings,
 * marks the matching buffer and scale sub-rows, and records their positions in selectedBufferIndex
 * and selectedScaleIndex. e(j_2) maps a clicked sub-row id back to an array index, saves the
 * change with a load-modify-save through SettingsStore, updates the parent row's label and sends
 * an analytics event. The buffer arrays loaded in onCreate must be set before any of this runs,
 * since both methods index them by the same position.
 */
package by.rennelor.iptv4atv.tvinput.ui.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.a.c_2;
import c.n.d.i_2;
import c.n.d.j_2;

import core.lib.analytics.events.AnalyticsEvent;
import core.lib.iptv.model.settings.Settings;
import core.lib.iptv.model.settings.SettingsImpl;
import core.lib.iptv.storage.SettingsStore;
import core.lib.iptv.ui.playback.ScaleModes;
import core.lib.utils.Assert;
import core.lib.utils.DeviceInfo;

import e.f.b.c.d0;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen for playback options.
 */
public class SettingsPlaybackFragment extends BaseFragment {

    public static final Logger LOG = LoggerFactory.getLogger("SettingsPlaybackFragment");

    /**
     * Read once from DeviceInfo.IS_SONY when the class loads, and consulted only for scale mode 2
     * when the list is built.
     */
    public static final boolean sonyScaleIssue = DeviceInfo.IS_SONY;

    /**
     * These three arrays are parallel: index i gives a buffer length, its rebuffer length and its
     * label. They are null until onCreate fills them.
     */
    public int[]  bufferSizesMs            = null;
    public int[]  rebufferSizesMs          = null;
    public String[] bufferSizeLabels       = null;

    /**
     * -1 means no option matches the stored settings. Both indexes are reset and recomputed each
     * time a(List, Bundle) builds the list, then moved by e(j_2) on a new pick, so picking the
     * current option again only logs.
     */
    public int selectedBufferIndex = -1;
    public int selectedScaleIndex  = -1;

    @Override
    public i_2.a_2 a(Bundle savedInstanceState) {
        // Header with the playback title, no description (null), the landing title as breadcrumb,
        // and the playback icon.
        return new i_2.a_2(getString(R.string.iptv_settings_playback_title),
                            null,
                            getString(R.string.iptv_settings_landing_title),
                            requireContext().getDrawable(R.drawable.ic_settings_playback));
    }

    @Override
    public void b(j_2 action) {
        final int actionId = (int) action.a;
        // 300 is the id given to the expert row in a(List, Bundle); a new SettingsExpertFragment
        // is passed to c_2.a together with the fragment manager.
        if (actionId == 300) {
            c_2.a(requireFragmentManager(),
                               new SettingsExpertFragment());
        }
    }

    @Override
    public boolean e(j_2 action) {
        final int actionId = (int) action.a;

        // Buffer sub-rows carry ids 1000+i, so id 1002 maps to i = 2, the third buffer option; the
        // first matching index returns.
        for (int i = 0; i < bufferSizeLabels.length; ++i) {
            if (actionId == 1000 + i) {

                if (selectedBufferIndex == i) {
                    LOG.debug("No changes in buffer size: {}", bufferSizeLabels[i]);
                } else {
                    LOG.debug("New buffer size selected: {} (was: {})", bufferSizeLabels[i],
                                                                        selectedBufferIndex != -1
                                                                                ? bufferSizeLabels[selectedBufferIndex]
                                                                                : "-");
                    selectedBufferIndex = i;

                    Context context = requireContext();

                    // Loading and rebuilding from the stored settings keeps every other field
                    // unchanged; buffer and rebuffer are both taken from the same index i, so the
                    // pair stays consistent.
                    Settings.Builder builder = SettingsStore.load(context).toBuilder();
                    builder.bufferMs(bufferSizesMs[i]);
                    builder.rebufferMs(rebufferSizesMs[i]);
                    SettingsStore.save(context, builder.build());

                    // 100 matches the id given to the buffer parent row in a(List, Bundle); its
                    // field d is set to the new label before d(b(100)) is called.
                    final long bufferActionId = 100;
                    j_2 bufferAction = a(bufferActionId);
                    bufferAction.d = bufferSizeLabels[i];
                    d(b(bufferActionId));

                    // The analytics label comes from a different array than the on-screen label
                    // but is indexed by the same i, so its length must equal
                    // rebufferSizesMs.length.
                    final String[] bufferLabels =
                            getResources().getStringArray(R.array.a_settings_playback_buffer_sizes);
                    Assert.expect(bufferLabels.length == rebufferSizesMs.length);

                    final AnalyticsEvent event = new AnalyticsEvent(getString(R.string.a_main_category),
                                                       getString(R.string.a_settings_playback_buffer_size_selected),
                                                       bufferLabels[i]);
                    // The setting is already saved at this point; the event is sent only when
                    // lifecycleSubject is set.
                    if (lifecycleSubject != null) {
                        lifecycleSubject.a(event);
                    }
                }
                // Returns true for any buffer id, including a repeat pick that changed nothing.
                return true;
            }
        }

        // Scale sub-rows carry ids 1100+i, so id 1101 selects ScaleModes.MODES[1]; only scaleMode
        // is written to the stored settings.
        for (int i = 0; i < ScaleModes.MODES.length; ++i) {
            if (actionId == 1100 + i) {
                if (selectedScaleIndex == i) {
                    LOG.debug("No changes in scale mode: {}", ScaleModes.getName(ScaleModes.MODES[i]));
                } else {
                    final int selectedMode = ScaleModes.MODES[i];
                    LOG.debug("New scale mode selected: {} (was: {})",
                              ScaleModes.getName(selectedMode),
                              selectedScaleIndex != -1 ? ScaleModes.getName(ScaleModes.MODES[selectedScaleIndex]) : "-");
                    selectedScaleIndex = i;

                    Context context = requireContext();

                    Settings.Builder builder = SettingsStore.load(context).toBuilder();
                    builder.scaleMode(selectedMode);
                    SettingsStore.save(context, builder.build());
                    // 200 matches the id of the scale parent row, whose d field receives the new
                    // mode's title.
                    final long scaleActionId = 200;
                    j_2 scaleAction = a(scaleActionId);
                    scaleAction.d = ScaleModes.getTitle(requireContext(), selectedMode);
                    d(b(scaleActionId));

                    final AnalyticsEvent event = new AnalyticsEvent(getString(R.string.a_main_category),
                                                       getString(R.string.a_settings_playback_scale_selected),
                                                       ScaleModes.getName(selectedMode));
                    if (lifecycleSubject != null) {
                        lifecycleSubject.a(event);
                    }

                }
                return true;
            }
        }

        // Ids that match neither range, such as the parent rows 100, 200 and 300, return false.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before super.onCreate; e(j_2) and a(List, Bundle) index all three arrays by one
        // i, so the assert requires equal lengths.
        bufferSizesMs    = getResources().getIntArray(R.array.playback_buffer_ms);
        rebufferSizesMs  = getResources().getIntArray(R.array.playback_rebuffer_ms);
        bufferSizeLabels = getResources().getStringArray(R.array.iptv_settings_playback_buffer_size);
        Assert.isTrue(bufferSizesMs.length == rebufferSizesMs.length &&
                          bufferSizeLabels.length == bufferSizesMs.length);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void a(List<j_2> actions, Bundle savedInstanceState) {
        final Context context = requireContext();

        // The stored settings are read once per build and cast to SettingsImpl to reach their
        // fields.
        final Settings playbackSettings = SettingsStore.load(context);

        final j_2 bufferAction;
        {
            j_2.a_2 bufferSizeActionBuilder;
            final d0.a_2<j_2> subActionsBuilder =
                    d0.e(bufferSizeLabels.length);

            selectedBufferIndex = -1;

            for (int i = 0; i < bufferSizeLabels.length; i++) {

                final SettingsImpl currentSettings = (SettingsImpl) playbackSettings;
                // A row counts as selected only when both stored values are nonzero and both equal
                // the pair at i. With bufferMs 0, no row is selected, selectedBufferIndex stays -1
                // and the parent summary is null. If two indexes hold the same pair, the later one
                // wins.
                final boolean isSelected =
                        currentSettings.bufferMs != 0 &&
                        currentSettings.rebufferMs != 0 &&
                          bufferSizesMs[i] == currentSettings.bufferMs &&
                         rebufferSizesMs[i] == currentSettings.rebufferMs;

                bufferSizeActionBuilder = new j_2.a_2(context);
                // Id 1000+i is the value that e(j_2) decodes back to i.
                bufferSizeActionBuilder.b = 1000 + i;
                bufferSizeActionBuilder.c_5 = bufferSizeLabels[i];
                bufferSizeActionBuilder.a(isSelected);
                bufferSizeActionBuilder.a(1);
                subActionsBuilder.a(bufferSizeActionBuilder.b());

                if (isSelected) {
                    selectedBufferIndex = i;
                }
            }

            bufferSizeActionBuilder = new j_2.a_2(context);
            bufferSizeActionBuilder.b = 100;
            bufferSizeActionBuilder.c_5 = getString(R.string.iptv_settings_playback_buffer_size_title);
            bufferSizeActionBuilder.g(true);
            // The parent row shows the selected label, or null when nothing matched.
            bufferSizeActionBuilder.e = selectedBufferIndex != -1 ? bufferSizeLabels[selectedBufferIndex] : null;
            bufferSizeActionBuilder.c(R.drawable.ic_setup_action_playback_buffer);
            bufferSizeActionBuilder.o = subActionsBuilder.a();
            bufferAction = bufferSizeActionBuilder.b();
        }

        final j_2 scaleAction;
        {
            final j_2.a_2 scaleTypeActionBuilder = new j_2.a_2(context);
            scaleTypeActionBuilder.b = 200;
            scaleTypeActionBuilder.d(R.string.iptv_settings_playback_scale_mode_title);
            scaleTypeActionBuilder.g(true);
            scaleTypeActionBuilder.c(R.drawable.ic_setup_action_scale_mode);
            final d0.a_2<j_2> subActionsBuilder =
                    d0.e(ScaleModes.MODES.length);

            // Reset before scanning so an earlier selection cannot carry over.
            selectedScaleIndex = -1;
            for (int i = 0; i < ScaleModes.MODES.length; ++i) {
                final int scaleMode = ScaleModes.MODES[i];

                j_2.a_2 scaleActionBuilder = new j_2.a_2(context);
                scaleActionBuilder.b = 1100L + i;
                scaleActionBuilder.c_5 = ScaleModes.getTitle(context, scaleMode);
                scaleActionBuilder.a(1);

                // every mode except 0 needs API 23 or newer
                final boolean isEnabledInSystem =
                        scaleMode != 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

                // When this flag is true (a nonzero mode on an API below 23), the row is built
                // with c(false), f(true) and the unavailable text, and it is never marked
                // selected. So selectedScaleIndex stays -1 even if that mode is the stored one.
                boolean isSelected = false;
                if (isEnabledInSystem) {
                    scaleActionBuilder.c(false);
                    scaleActionBuilder.f(true);
                    scaleActionBuilder.b(R.string.iptv_settings_playback_scale_unavailable);
                } else {
                    isSelected = ((SettingsImpl) playbackSettings).scaleMode == scaleMode;
                    scaleActionBuilder.a(isSelected);

                    // Mode 2 on a Sony device gets a warning icon and text, but it can still be
                    // selected.
                    final boolean hasSonyScaleIssue =
                            scaleMode == 2 && sonyScaleIssue;
                    if (hasSonyScaleIssue) {
                        scaleActionBuilder.c(R.drawable.ic_action_warning);
                        scaleActionBuilder.g(true);
                        scaleActionBuilder.b(R.string.iptv_settings_playback_scale_sony_issue);
                    }
                }

                subActionsBuilder.a(scaleActionBuilder.b());
                if (isSelected) {
                    selectedScaleIndex = i;
                }
            }

            // The parent summary shows the stored mode's title, even when no sub-row was marked
            // selected.
            scaleTypeActionBuilder.e = ScaleModes.getTitle(context, ((SettingsImpl) playbackSettings).scaleMode);
            scaleTypeActionBuilder.o = subActionsBuilder.a();
            scaleAction = scaleTypeActionBuilder.b();
        }

        final j_2 advancedSettingsAction;
        {
            final j_2.a_2 advancedSettingsActionBuilder = new j_2.a_2(context);
            advancedSettingsActionBuilder.b = 300;
            advancedSettingsActionBuilder.c_5 = getString(R.string.iptv_settings_expert_title);
            advancedSettingsActionBuilder.e = getString(R.string.iptv_settings_expert_desc);
            advancedSettingsActionBuilder.e(true);
            advancedSettingsActionBuilder.c(R.drawable.ic_settings_action_expert);

            advancedSettingsAction = advancedSettingsActionBuilder.b();
        }

        // Rows are added in a fixed order: buffer, then scale, then expert.
        actions.addAll(d0.a(bufferAction, scaleAction, advancedSettingsAction));
    }
}
