/*
 * Shows a guided-step screen of three logo checkboxes, grouped under two disabled header rows that
 * share ACTION_LOGO_BLOCK. logosSettings comes from saved state or else from the arguments, both
 * under one key. Each toggle rebuilds it through its builder, logs an event and publishes it at
 * once with saveResult, without closing the step. onSaveInstanceState writes it back under the
 * same key, and LogosGuidedActionsStylist gives the header rows their own view type.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettingsValue;
import by.rennelor.iptv4atv.ui.BaseFragment;
import by.rennelor.soltedor.R;

import device.DeviceInfo;
import app.events.UserAction;
import checks.Assertions;

import java.util.List;
import java.util.Objects;

public final class LogosFragment extends BaseFragment {

    public static final int DEFAULT_LOGO_SETTING = 0;
    /**
     * Package-private so LogosGuidedActionsStylist can recognise header rows. Both headers use it,
     * and the click handler has no branch for it.
     */
    static final long ACTION_LOGO_BLOCK = 101;
    private static final long ACTION_INSTALL_LOGOS_AS_CHANNELS = 102;
    private static final long ACTION_PREFER_EPG_LOGOS = 103;
    private static final long ACTION_USE_CHANNELS_LOGOS_FOR_PROGRAMS = 104;

    /**
     * Set in onCreate before super.onCreate, replaced by each toggle, and written to saved state
     * and to every result.
     */
    public LogosSettings logosSettings;

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Context context = requireContext();

        // Channels logos
        {
            // Disabled and non-focusable, so this header is only a label that focus skips.
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_LOGO_BLOCK)
                    .title(R.string.iptv_setup_logos_channels_logo_block_title)
                    .enabled(false)
                    .focusable(false)
                    .build());

            // Built as a SpannableStringBuilder so that the warning lines below can be appended
            // with their spans; the cast at the append depends on this type.
            CharSequence installInfo = new SpannableStringBuilder(getString(R.string.iptv_setup_logos_channels_install_load_desc));
            // Only on devices where this DeviceInfo flag is set, a colored, emphasized warning and
            // an underlined link text are appended on new lines.
            if (DeviceInfo.IS_PHILIPS_OR_TPM) {
                SpannableString philipsWarning = new SpannableString(
                        context.getString(R.string.iptv_setup_logos_channels_install_load_philips_warn));
                Assertions.colorize(philipsWarning, context, R.color.warning);
                Assertions.emphasize(philipsWarning);

                SpannableString issueLink = new SpannableString(getString(R.string.iptv_philips_tif_db_issue_link));
                // The underline covers the whole string, from 0 to its length.
                issueLink.setSpan(new UnderlineSpan(), 0, issueLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                Assertions.colorize(issueLink, context, R.color.warning);

                ((SpannableStringBuilder) installInfo)
                        .append("\n")
                        .append(philipsWarning)
                        .append("\n")
                        .append(issueLink);
            }

            // Initial checked state comes from the current settings; the same holds for the other
            // two checkbox rows.
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_INSTALL_LOGOS_AS_CHANNELS)
                    .title(R.string.iptv_setup_logos_channels_install_logo_title)
                    .description(installInfo)
                    .multilineDescription(true)
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .checked(logosSettings.installChannelsLogo())
                    .build()
            );

            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_PREFER_EPG_LOGOS)
                    .title(R.string.iptv_setup_logos_channels_prefer_epg_title)
                    .description(R.string.iptv_setup_logos_channels_prefer_epg_desc)
                    .multilineDescription(true)
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .checked(logosSettings.preferEpgLogo())
                    .build()
            );
        }

        // Programs logos
        {
            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_LOGO_BLOCK)
                    .title(R.string.iptv_setup_logos_programs_logo_block_title)
                    .enabled(false)
                    .focusable(false)
                    .build());

            actions.add(new GuidedAction.Builder(context)
                    .id(ACTION_USE_CHANNELS_LOGOS_FOR_PROGRAMS)
                    .title(R.string.iptv_setup_logos_programs_use_channels_logo_title)
                    .description(R.string.iptv_setup_logos_programs_use_channels_logo_desc)
                    .multilineDescription(true)
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                    .checked(logosSettings.useChannelsLogoForPrograms())
                    .build()
            );
        }
    }

    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new LogosGuidedActionsStylist();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_setup_logos_title),
                getString(R.string.iptv_setup_logos_desc),
                getString(R.string.iptv_setup_logos_breadcrumb),
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_logos));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        long actionId = action.getId();
        // Each branch copies the new checked state into one builder field and sets the bit paired
        // with it in initBits: 1 for installChannelsLogo, 2 for channelsLogoPreferEpg, 4 for
        // useChannelsLogoForPrograms.
        if (actionId == ACTION_INSTALL_LOGOS_AS_CHANNELS) {
            LogosSettingsValue.Builder builder = logosSettings.toBuilder();
            builder.installChannelsLogo = action.isChecked();
            builder.initBits |= 1;
            logosSettings = builder.build();

            logEvent(new UserAction(
                    getString(R.string.a_setup_playlist_logos_category),
                    getString(R.string.a_setup_playlist_logos_install_channels_logo),
                    getString(action.isChecked() ? R.string.a_label_on : R.string.a_label_off)
            ));

            // Published on every toggle, so the listener on the parent manager gets the latest
            // settings without waiting for the step to close.
            saveResult();
        } else if (actionId == ACTION_PREFER_EPG_LOGOS) {
            LogosSettingsValue.Builder builder = logosSettings.toBuilder();
            builder.channelsLogoPreferEpg = action.isChecked();
            builder.initBits |= 2;
            logosSettings = builder.build();

            logEvent(new UserAction(
                    getString(R.string.a_setup_playlist_logos_category),
                    getString(R.string.a_setup_playlist_logos_channels_logo_prefer_epg),
                    getString(action.isChecked() ? R.string.a_label_on : R.string.a_label_off)
            ));

            saveResult();
        } else if (actionId == ACTION_USE_CHANNELS_LOGOS_FOR_PROGRAMS) {
            LogosSettingsValue.Builder builder = logosSettings.toBuilder();
            builder.useChannelsLogoForPrograms = action.isChecked();
            builder.initBits |= 4;
            logosSettings = builder.build();

            logEvent(new UserAction(
                    getString(R.string.a_setup_playlist_logos_category),
                    getString(R.string.a_setup_playlist_logos_use_channels_logo_for_programs),
                    getString(action.isChecked() ? R.string.a_label_on : R.string.a_label_off)
            ));

            saveResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogosSettings savedLogosSettings;
        // Saved state wins over the arguments, so toggles made before a recreation survive it.
        if (savedInstanceState != null) {
            savedLogosSettings = savedInstanceState.getParcelable("arg.playlist.logos.settings");
        } else {
            savedLogosSettings = requireArguments().getParcelable("arg.playlist.logos.settings");
        }

        // Throws if neither source holds settings. The field must be set before super.onCreate
        // because onCreateActions reads it without a check.
        logosSettings = Objects.requireNonNull(savedLogosSettings);

        super.onCreate(savedInstanceState);
    }

    /**
     * Publishes the current settings under a fixed request key; the step stays open after each
     * call.
     */
    public void saveResult() {
        Bundle result = new Bundle();
        result.putParcelable("result.logos.settings", logosSettings);
        getParentFragmentManager().setFragmentResult("result.request.key.logos.settings", result);
    }

    /**
     * Uses the same key as the arguments, so onCreate reads both sources the same way.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same key as the arguments, so onCreate reads both sources the same way.
        outState.putParcelable("arg.playlist.logos.settings", logosSettings);
        super.onSaveInstanceState(outState);
    }

    public static LogosFragment newInstance(LogosSettings logosSettings) {
        LogosFragment fragment = new LogosFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("arg.playlist.logos.settings", logosSettings);
        fragment.setArguments(args);
        return fragment;
    }
}
