/*
 * Computes the earliest start time, in epoch milliseconds, of the programs to keep for a channel.
 * The window reaches back from now by the larger of the configured maximum program age and the
 * channel's catchup depth. A maximum age of Integer.MAX_VALUE means no limit, and the method
 * returns 0.
 */
package app.epg.pipeline;

import app.channel.InstalledChannel;

import app.tvcontent.Catchup;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;

import java.util.concurrent.TimeUnit;

import com.google.common.base.Preconditions;

public final class ArchiveWindow {

    public static long archiveWindowStart(ProgramsConfig programsCfg,
                                          CatchupConfig catchupCfg,
                                          InstalledChannel channel,
                                          long nowMs) {
        int maxProgramAgeHours = programsCfg.getMaxProgramAgeHours();
        if (maxProgramAgeHours == Integer.MAX_VALUE) {
            return 0L;
        }

        // Catchup depth is only looked up when a finite maximum age is set, and it must be finite
        // too.
        int catchupHours = catchupHours(catchupCfg, channel);
        Preconditions.checkState(catchupHours != Integer.MAX_VALUE);

        // Example: a maximum age of 24 h, 3 catchup days (72 h) and now = N gives N - 259,200,000
        // ms, because the larger value, 72 h, wins.
        return nowMs - TimeUnit.HOURS.toMillis(Math.max(maxProgramAgeHours, catchupHours));
    }

    public static int catchupHours(CatchupConfig catchupCfg, InstalledChannel channel) {
        Catchup catchup = channel.getCatchup();
        int catchupDays = 0;
        if (catchup != null) {
            catchupDays = catchup.getDays();
            // A day count of -1 falls back to the configured default.
            if (catchupDays == -1) {
                catchupDays = catchupCfg.daysIfMissing();
            }
        }

        // A channel without catchup gives 0 hours. A negative day count other than -1, or a
        // negative default, is clamped to 0.
        return Math.max(0, (int) TimeUnit.DAYS.toHours(catchupDays));
    }
}
