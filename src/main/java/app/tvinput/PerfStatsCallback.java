/*
 * Trace callback that writes metrics for one traced operation, chosen by kind: kind 0 for an EPG
 * channel batch, kind 1 for an EPG program batch, any other kind for a playlist installation. The
 * size of items becomes a count metric. result is read as a nullable Long update count for kinds 0
 * and 1 and as InstallStats otherwise.
 */
package app.tvinput;

import androidx.annotation.Nullable;

import by.rennelor.soltedor.R;

import install.InstallStats;
import app.tracing.Traces;

import java.util.List;

public final class PerfStatsCallback implements Traces.TraceResultCallback {

    public final int kind;
    public final List items;

    public PerfStatsCallback(int kind, List items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final void onResult(perf.PerfTracer.PerfTrace perfTrace, Object result, Throwable ex) {
        switch (this.kind) {
            case 0: {
                // EPG channels

                @Nullable Long updateResult = (Long) result;

                // Success is 1 only when no exception came back. The batch size is always written;
                // the updated count only when a result exists.
                perfTrace.putMetric(
                        R.string.fb_perf_success,
                        ex == null ? 1L : 0L);
                perfTrace.putMetric(
                        R.string.fb_perf_epg_publisher_channels_in_batch,
                        (long) items.size());
                if (updateResult != null) {
                    perfTrace.putMetric(
                            R.string.fb_perf_epg_publisher_updated,
                            updateResult);
                }
            }
            break;

            case 1: {
                // EPG programs

                @Nullable Long updateResult = (Long) result;

                // Same metrics as the channel case, with the batch size recorded under the
                // programs key.
                perfTrace.putMetric(
                        R.string.fb_perf_success,
                        ex == null ? 1L : 0L);
                perfTrace.putMetric(
                        R.string.fb_perf_epg_publisher_programs_in_batch,
                        (long) items.size());
                if (updateResult != null) {
                    perfTrace.putMetric(
                            R.string.fb_perf_epg_publisher_updated,
                            updateResult);
                }
            }
            break;

            default: {
                // Playlist installation

                @Nullable InstallStats stats = (InstallStats) result;

                // Here success depends on stats being present, not on ex, so a null result counts
                // as a failure even without an exception.
                perfTrace.putMetric(
                        R.string.fb_perf_success,
                        stats == null ? 0L : 1L);
                perfTrace.putMetric(
                        R.string.fb_perf_playlist_install_epg_resources,
                        (long) items.size());
                if (stats != null) {
                    int channelsTotal = stats.getChannelCount();
                    perfTrace.putMetric(
                            R.string.fb_perf_playlist_install_ch_got_programs,
                            stats.getChannelsWithPrograms());
                    // Percentages use integer division and truncate: 2 of 3 channels with programs
                    // gives 200 / 3 = 66. A channel count of zero writes 0 instead of dividing by
                    // zero.
                    perfTrace.putMetric(
                            R.string.fb_perf_playlist_install_ch_got_programs_pct,
                            channelsTotal == 0
                                    ? 0L : (stats.getChannelsWithPrograms() * 100) / channelsTotal);
                    perfTrace.putMetric(
                            R.string.fb_perf_playlist_install_ch_got_logo_pct,
                            channelsTotal == 0
                                    ? 0L : (stats.getChannelsWithLogo() * 100) / channelsTotal);
                }
            }
            break;
        }
    }
}
