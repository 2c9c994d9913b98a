/*
 * Immutable AutoValue pair of one XMLTV channel's info and the programs collected for it.
 */
package app.epg.pipeline;

import app.xmltv.XmlTvChannel;

import by.rennelor.epg.xmltv.XmlTvProgram;

import com.google.auto.value.AutoValue;

import com.google.common.collect.ImmutableList;

@AutoValue
public abstract class ChannelPrograms {

    public abstract XmlTvChannel channelInfo();

    public abstract ImmutableList<XmlTvProgram> programs();
}
