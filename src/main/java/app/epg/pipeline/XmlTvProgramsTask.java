/*
 * Immutable AutoValue bundle of a channel id, its XMLTV programs and the program overrides.
 */
package app.epg.pipeline;

import by.rennelor.epg.xmltv.XmlTvProgram;

import com.google.auto.value.AutoValue;

import epg.program.ProgramOverrides;

import com.google.common.collect.ImmutableList;

@AutoValue
public abstract class XmlTvProgramsTask {

    public abstract long channelId();
    public abstract ImmutableList<XmlTvProgram> programs();
    public abstract ProgramOverrides overrides();

    @Override
    public final String toString() {
        // Prints the number of programs rather than the programs themselves, which keeps log lines
        // short.
        return "XmlTvProgramsTask{" +
                "channelId=" + channelId() +
                ", programs=" + programs().size() +
                ", overrides=" + overrides() +
                '}';
    }
}
