package app.filter;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;

import app.channel.InstalledChannel;
import app.epg.ProgramEntry;
import epg.EpgSettingsBase;
import epg.program.DurationUtils;

import java.util.TimeZone;

/**
 * Program filter that checks the program start shifted by the time zone correction,
 * the channel's duration offset and the negated raw offset of the default time zone.
 */
public final class TimeZoneProgramFilter extends ProgramFilter {

  public final long timeZoneOffset;

  public TimeZoneProgramFilter(
      EpgSettingsBase epgSettings, ProgramsConfig programsConfig, CatchupConfig catchupConfig) {
    super(epgSettings, programsConfig, catchupConfig);
    // getRawOffset ignores daylight saving, so the value stays fixed for this filter; UTC+3 stores
    // -10800000.
    timeZoneOffset = -TimeZone.getDefault().getRawOffset();
  }

  @Override
  public boolean isInWindow(
      InstalledChannel channel, Object program, long startLimit, long endLimit) {

    long programStart = ((ProgramEntry) program).getStartTimeMs();
    // Only this shifted instant is tested; the program's own duration plays no part.
    long programEnd =
        programStart
            + beforeMillis
            + DurationUtils.getDurationMillis(channel)
            + timeZoneOffset;

    // Both bounds are inclusive.
    return programEnd >= startLimit && programEnd <= endLimit;
  }
}
