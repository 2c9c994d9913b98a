/*
 * Shows a breakdown of a playlist installation in three sections, channels, logos and programs,
 * built from an InstallationStats restored in onCreate, plus one finish action. Totals come from
 * the InstallationStats getters, while the per-outcome counts are read from InstallationStatsImpl
 * fields, so the stats object must be that class. Finish either calls requireFragmentManager().e()
 * or ends the activity, depending on backWhenDone.
 */
package by.rennelor.iptv4atv.tvinput.ui.setup;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import by.rennelor.iptv4atv.R;
import by.rennelor.iptv4atv.tvinput.ui.BaseFragment;

import c.n.d.i_2;
import c.n.d.j_2;

import core.modules.iptv.playlist.install.InstallationStats;
import core.modules.iptv.playlist.install.InstallationStatsImpl;
import core.modules.utils.Checks;

import java.util.List;

public class PlaylistInstallationSummaryDetailsFragment extends BaseFragment {

    private static final String ARG_PLAYLIST_INSTALLATION_SUMMARY_STATS = "arg.playlist.installation.summary.stats";
    private static final String ARG_PLAYLIST_INSTALLATION_SUMMARY_STATS_BACK_WHEN_DONE =
            "arg.playlist.installation.summary.stats.back_when_done";

    /**
     * Set in onCreate from saved state or arguments, and required to be non-null there.
     */
    public InstallationStats stats = null;
    /**
     * Decides in b between requireFragmentManager().e() and finishing the activity.
     */
    public boolean backWhenDone;

    @Override
    public i_2.a_2 a(@Nullable Bundle savedInstanceState) {
        return new i_2.a_2(
                getString(R.string.iptv_setup_playlist_summary_details_title),
                null,
                null,
                requireContext().getDrawable(R.drawable.ic_setup_summary_details)
        );
    }

    @Override
    public void b(@NonNull j_2 action) {
        // The id is narrowed to int for the switch; ACTION_FINISH_SETUP is an int constant so it
        // can serve as a case label.
        int actionId = (int) action.a;

        switch (actionId) {
            case ACTION_FINISH_SETUP: {
                if (backWhenDone) {
                    requireFragmentManager().e();
                } else {
                    // Ends the whole activity with its exit transition instead of calling
                    // requireFragmentManager().e().
                    requireActivity().finishAfterTransition();
                }

                break;
            }
            default: {
                // Any other id is treated as an error through Checks.fail.
                Checks.fail("Unknown action: %d", actionId);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Saved state takes priority over arguments. On first creation the arguments are required
        // and must hold the stats, or Checks.notNull fails.
        Bundle state = savedInstanceState != null ? savedInstanceState : Checks.notNull(getArguments());

        Parcelable laterStats = state.getParcelable(ARG_PLAYLIST_INSTALLATION_SUMMARY_STATS);
        stats = (InstallationStats) Checks.notNull(laterStats);

        // The flag is written back in onSaveInstanceState under the same key, so a recreated
        // fragment keeps the same finish behavior.
        backWhenDone = state.getBoolean(ARG_PLAYLIST_INSTALLATION_SUMMARY_STATS_BACK_WHEN_DONE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(ARG_PLAYLIST_INSTALLATION_SUMMARY_STATS, stats);
        outState.putBoolean(ARG_PLAYLIST_INSTALLATION_SUMMARY_STATS_BACK_WHEN_DONE, backWhenDone);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void a(@NonNull List<j_2> actions, @NonNull Bundle savedInstanceState) {

        InstallationStats localStats = stats;
        Context ctx = requireContext();
        // The cast is needed for the detailed counters; a stats object of another class throws
        // ClassCastException here.
        InstallationStatsImpl statsImpl = (InstallationStatsImpl) localStats;

        // 1st section - channels
        {
            j_2.a_2 channelsAction = new j_2.a_2(ctx);
            channelsAction.c_5 = getString(
                    R.string.iptv_setup_playlist_summary_details_channels_title,
                    localStats.getChannelCount()
            );
            channelsAction.g(true);
            // Six channel outcomes fill the format in this order: accepted, rejected, duplicated,
            // hidden, unsupported, invalid.
            channelsAction.e = getString(
                    R.string.iptv_setup_playlist_summary_details_channels_desc,
                    statsImpl.channelsAccepted,
                    statsImpl.channelsRejected,
                    statsImpl.channelsDuplicated,
                    statsImpl.channelsHidden,
                    statsImpl.channelsUnsupported,
                    statsImpl.channelsInvalid
            );
            channelsAction.f(true);
            actions.add(channelsAction.b());
        }

        // 2nd section - channel logos
        {
            j_2.a_2 logoAction = new j_2.a_2(ctx);
            logoAction.c_5 = getString(
                    R.string.iptv_setup_playlist_summary_details_logo_title,
                    localStats.getLogoCount()
            );
            logoAction.g(true);
            // Logo sources and failures fill the format in this order: playlist, EPG, cache,
            // missing, broken.
            logoAction.e = getString(
                    R.string.iptv_setup_playlist_summary_details_logo_desc,
                    statsImpl.logosFromPlaylist,
                    statsImpl.logosFromEpg,
                    statsImpl.logosFromCache,
                    statsImpl.logosMissing,
                    statsImpl.logosBroken
            );
            logoAction.f(true);
            actions.add(logoAction.b());
        }

        // 3rd section - programs
        {
            j_2.a_2 programsAction = new j_2.a_2(ctx);
            // programCount picks the plural form and is also the second format argument, after the
            // EPG channel count.
            programsAction.c_5 = getResources().getQuantityString(
                    R.plurals.iptv_setup_playlist_summary_details_programs_title,
                    statsImpl.programCount,
                    localStats.getEpgChannelCount(),
                    statsImpl.programCount
            );
            // Unlike the other two sections, the flag passed to g depends on whether any program
            // was counted.
            programsAction.g(statsImpl.programCount != 0);
            // Program outcomes fill the format in this order: accepted, rejected, outdated,
            // duplicated.
            programsAction.e = getString(
                    R.string.iptv_setup_playlist_summary_details_programs_desc,
                    statsImpl.programsAccepted,
                    statsImpl.programsRejected,
                    statsImpl.programsOutdated,
                    statsImpl.programsDuplicated
            );
            programsAction.f(true);
            actions.add(programsAction.b());
        }
    }

    @Override
    public void b(@NonNull List<j_2> actions, @NonNull Bundle savedInstanceState) {
        Context ctx = requireContext();
        j_2.a_2 finishAction = new j_2.a_2(ctx);
        // The only button; its id -4 is the one case b handles.
        finishAction.a(ACTION_FINISH_SETUP);
        finishAction.g = ctx.getDrawable(R.drawable.ic_setup_summary_action_finish);
        actions.add(finishAction.b());
    }

    /**
     * Declared int so that b can switch on it.
     */
    private static final int ACTION_FINISH_SETUP = -4;
}
