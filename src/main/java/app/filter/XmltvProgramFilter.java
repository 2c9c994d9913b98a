/*
 * Window check for XMLTV programs. Both ends of the program's UTC times move by the same shift,
 * the time zone correction plus DurationUtils.getDurationMillis for the channel, and the program
 * passes if the shifted span overlaps the limits.
 */
package app.filter;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;

import app.channel.InstalledChannel;
import by.rennelor.epg.xmltv.XmlTvProgram;
import epg.EpgSettingsBase;
import epg.program.DurationUtils;

import com.google.common.base.Preconditions;

public final class XmltvProgramFilter extends ProgramFilter {

  public XmltvProgramFilter(
      EpgSettingsBase epgSettings, ProgramsConfig programsConfig, CatchupConfig catchupConfig) {
    super(epgSettings, programsConfig, catchupConfig);
  }

  @Override
  public boolean isInWindow(
      InstalledChannel channel, Object program, long startLimit, long endLimit) {

    XmlTvProgram xmltvProgram = ((XmlTvProgram) program);
    long programStart = xmltvProgram.startTimeUtcMs();
    long programEnd = xmltvProgram.endTimeUtcMs();
    // Throws IllegalArgumentException when end precedes start.
    Preconditions.checkArgument(programStart <= programEnd, "start=%d, end=%d", programStart, programEnd);

    long mask =
        beforeMillis
            + DurationUtils.getDurationMillis(channel);

    // Overlap test: with limits 100 to 200 and no shift, a program from 50 to 150 passes, since
    // 150 >= 100 and 50 <= 200.
    return programEnd + mask >= startLimit && programStart + mask <= endLimit;
  }
}
