package app.filter;

import app.tvcontent.Catchup;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;

import app.channel.InstalledChannel;
import epg.EpgSettingsBase;

import java.util.concurrent.TimeUnit;

/**
 * Checks whether programs fall into a time window around the creation time,
 * taking channel catchup into account.
 */
public abstract class ProgramFilter<TProgram> {

  /**
   * Time zone correction from the EPG settings, in milliseconds.
   */
  public final long beforeMillis;

  /**
   * Bottom limit when program becomes outdated.
   */
  public final long startLimit;

  /**
   * Top limit from which we're not interested in program.
   */
  public final long endLimit;

  /**
   * Now "current" time used for bottom and top limits.
   */
  public final long createdAt;

  /**
   * Catchup duration in days.<br>
   * Used only if channel's catchup has no days (-1).
   */
  public final int catchupDays;

  public ProgramFilter(
      EpgSettingsBase epgSettings, ProgramsConfig programsConfig, CatchupConfig catchupConfig) {
    // Captured once, so all programs are checked against one window; a filter kept for later keeps
    // its old limits.
    createdAt = System.currentTimeMillis();
    beforeMillis = TimeUnit.MINUTES.toMillis(epgSettings.requireTimeZoneCorrectionMinValue());

    {
      long startOffsetMs = programsConfig.getStartOffsetMs();
      // Offsets are relative to createdAt: -3600000 puts the lower bound one hour before creation.
      startLimit = (startOffsetMs == Long.MIN_VALUE)
          ? 0  // zero indicates beginning of time interval.
          : startOffsetMs + createdAt;
    }
    {
      long finishOffsetMs = programsConfig.getFinishOffsetMs();
      // MAX_VALUE is kept as is because adding createdAt to it would overflow to a negative limit.
      endLimit = (finishOffsetMs == Long.MAX_VALUE)
          ? Long.MAX_VALUE  // return max possible value to indicate end of time interval.
          : finishOffsetMs + createdAt;
    }

    // With catchup disabled this is 0, which matches() treats the same as a missing value.
    catchupDays = catchupConfig.enabled() ? catchupConfig.daysIfMissing() : 0;
  }

  /**
   * Narrows the start limit by the channel's catchup days and checks the program
   * against the resulting window.
   */
  public final boolean matches(InstalledChannel channel, TProgram program) {
    Catchup catchup = channel.getCatchup();
    long dynamicStartLimit = startLimit;

    if (catchup != null) {
      int catchupDays = catchup.getDays();

      // -1 means the channel gives no days; the config value replaces it only if positive,
      // otherwise the start limit stays unchanged.
      if (catchupDays == -1) {
        catchupDays = this.catchupDays > 0 ? this.catchupDays : -1;
      }

      if (catchupDays != -1) {
        long catchupDurationMs = TimeUnit.DAYS.toMillis(catchupDays);
        long catchupStartLimit = (catchupDurationMs == Long.MIN_VALUE)
            ? 0  // overflow
            : createdAt - catchupDurationMs;

        // Math.min can only lower the start limit, never raise it.
        dynamicStartLimit = Math.min(dynamicStartLimit, catchupStartLimit);
      }
    }
    // endLimit is never changed by catchup.
    return isInWindow(channel, program, dynamicStartLimit, endLimit);
  }

  /**
   * Calculates program's real time window and then checks if it's in [startLimit; endLimit]
   */
  public abstract boolean isInWindow(InstalledChannel channel, TProgram program, long startLimit, long endLimit);
}
