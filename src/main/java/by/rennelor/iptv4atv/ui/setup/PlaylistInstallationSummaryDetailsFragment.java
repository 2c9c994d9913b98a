/*
 * Shows the detailed outcome of an install as a Leanback guided step, built from the ChannelStats
 * object held in the inherited stats field. onCreateActions turns those counts into up to four
 * read-only entries, each with a title and a description made of indented lines.
 * onCreateButtonActions builds the button row: an optional watch action from the base class, then
 * a finish action. onCreateGuidance supplies the screen title and icon.
 */
package by.rennelor.iptv4atv.ui.setup;

import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import by.rennelor.soltedor.R;
import app.playlist.install.ChannelStats;

public final class PlaylistInstallationSummaryDetailsFragment extends PlaylistInstallationSummaryBaseFragment {

    @Override
    public final void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // createWatchAction may return null, in which case the button row holds only the finish
        // action.
        GuidedAction watchAction = createWatchAction();
        if (watchAction != null) {
            actions.add(watchAction);
        }

        Context context = requireContext();
        GuidedAction.Builder finishBuilder = new GuidedAction.Builder(context);
        // id of the "finish" action
        finishBuilder.clickAction(-6L);
        // No title is set because Leanback's clickAction fills in its own default title for
        // predefined ids such as this one, so only the icon is added.
        finishBuilder.icon(ContextCompat.getDrawable(context, R.drawable.ic_setup_summary_action_finish));
        actions.add(finishBuilder.build());
    }

    @Override
    public final void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // stats must already be set when Leanback calls this method, since every block below
        // dereferences it without a null check.
        ChannelStats channelStats = stats;
        Context context = requireContext();

        GuidedAction.Builder builder;

        builder = new GuidedAction.Builder(context);
        // The title carries the u() value, and the description lists its breakdown underneath.
        builder.title(getString(R.string.iptv_playlist_installation_stats_channels, channelStats.u()));
        builder.multilineDescription(true);

        Context formattingContext = requireContext();
        // Each line starts with two spaces, and every line after the first is preceded by "\n".
        // This avoids a leading or trailing blank line no matter which optional lines appear.
        StringBuilder text = new StringBuilder(256);
        text.append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_added, channelStats.a()
        ));
        text.append("\n").append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_updated, channelStats.g()
        ));
        text.append("\n").append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_unchanged, channelStats.e()
        ));
        text.append("\n").append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_removed, channelStats.d()
        ));
        // The four lines above always appear, but the lines below only appear when their count is
        // non-zero. For example, with h(), f() and c() all 0, the description has exactly four
        // lines.
        if (channelStats.h() != 0) {
            text.append("\n").append("  ").append(formattingContext.getString(
                    R.string.iptv_playlist_installation_stats_channels_with_catchup, channelStats.h()
            ));
        }
        // Both f() and c() use the same ignored string, followed by a space and a reason string:
        // unsupported here, invalid below.
        if (channelStats.f() != 0) {
            text.append("\n").append("  ").append(formattingContext.getString(
                    R.string.iptv_playlist_installation_stats_ignored, channelStats.f()
            )).append(" ").append(
                    formattingContext.getString(R.string.iptv_playlist_installation_stats_unsupported));
        }
        if (channelStats.c() != 0) {
            text.append("\n").append("  ").append(formattingContext.getString(
                    R.string.iptv_playlist_installation_stats_ignored, channelStats.c()
            )).append(" ").append(
                    formattingContext.getString(R.string.iptv_playlist_installation_stats_invalid));
        }
        builder.description(text);
        // infoOnly makes the entry display-only, so selecting it triggers nothing.
        builder.infoOnly(true);
        actions.add(builder.build());

        builder = new GuidedAction.Builder(context);
        // In this block the ignored line, filled from k(), is always shown. The removed and error
        // lines appear only when non-zero.
        builder.title(getString(R.string.iptv_playlist_installation_stats_logo, channelStats.v()));
        builder.multilineDescription(true);

        formattingContext = requireContext();
        text = new StringBuilder(256);
        text.append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_added, channelStats.i()
        ));
        text.append("\n").append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_updated, channelStats.n()
        ));
        text.append("\n").append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_unchanged, channelStats.m()
        ));
        text.append("\n").append("  ").append(formattingContext.getString(
                R.string.iptv_playlist_installation_stats_ignored, channelStats.k()
        ));
        if (channelStats.l() != 0) {
            text.append("\n").append("  ").append(formattingContext.getString(
                    R.string.iptv_playlist_installation_stats_removed, channelStats.l()
            ));
        }
        if (channelStats.j() != 0) {
            text.append("\n").append("  ").append(formattingContext.getString(
                    R.string.iptv_playlist_installation_stats_errors, channelStats.j()
            ));
        }
        builder.description(text);
        builder.infoOnly(true);
        actions.add(builder.build());

        builder = new GuidedAction.Builder(context);
        // The plural form is chosen by b(), not by the total. With p()=10, s()=5, r()=85 and
        // b()=3, the arguments are 100 and 3, and the form for 3 is used.
        builder.title(getResources().getQuantityString(R.plurals.iptv_setup_playlist_summary_details_programs_title,
                channelStats.b(),
                channelStats.p() + channelStats.s() + channelStats.r(),
                channelStats.b()
        ));
        builder.multilineDescription(true);

        formattingContext = requireContext();
        // All four lines are always shown here, with removed last. The q() value is not part of
        // the title's total.
        builder.description(new StringBuilder(256)
                .append("  ").append(formattingContext.getString(
                        R.string.iptv_playlist_installation_stats_added, channelStats.p()
                )).append("\n")
                .append("  ").append(formattingContext.getString(
                        R.string.iptv_playlist_installation_stats_updated, channelStats.s()
                )).append("\n")
                .append("  ").append(formattingContext.getString(
                        R.string.iptv_playlist_installation_stats_unchanged, channelStats.r()
                )).append("\n")
                .append("  ").append(formattingContext.getString(
                        R.string.iptv_playlist_installation_stats_removed, channelStats.q()
                )));
        builder.infoOnly(true);
        actions.add(builder.build());

        // This block appears only when the build flag is on and t() is non-zero, and it contains a
        // single removed line.
        if (device.BuildFlags.ExoPlayerSupportsRecordingsPlayback) {
            if (channelStats.t() != 0) {
                builder = new GuidedAction.Builder(context);
                builder.title(getString(R.string.iptv_playlist_installation_stats_recordings));
                builder.multilineDescription(true);

                formattingContext = requireContext();
                builder.description(new StringBuilder(64)
                        .append("  ").append(formattingContext.getString(
                                R.string.iptv_playlist_installation_stats_removed, channelStats.t())));
                builder.infoOnly(true);
                actions.add(builder.build());
            }
        }
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The guidance has only a title and an icon. The description and breadcrumb arguments are
        // passed as null.
        return new GuidanceStylist.Guidance(
                getString(R.string.iptv_setup_playlist_summary_details_title),
                null,
                null,
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_setup_summary_details)
        );
    }
}
