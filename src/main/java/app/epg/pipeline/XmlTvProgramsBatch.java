/*
 * Immutable pair of one XMLTV channel's description and its programs, with value equality. The
 * constructor rejects null for either, so equals and hashCode read the fields directly. equals
 * accepts any ChannelPrograms and compares through its accessors, so a different subclass with
 * equal values is equal.
 */
package app.epg.pipeline;

import app.xmltv.XmlTvChannel;

import by.rennelor.epg.xmltv.XmlTvProgram;

import com.google.common.collect.ImmutableList;

/**
 * The programs of one XMLTV channel, as XmlTvProgramsFlow collects them.
 */
public final class XmlTvProgramsBatch extends ChannelPrograms {

    public final XmlTvChannel channelInfo;
    public final ImmutableList<XmlTvProgram> programs;

    public XmlTvProgramsBatch(XmlTvChannel channelInfo, ImmutableList<XmlTvProgram> programs) {
        // channelInfo is assigned before programs is checked, but a null programs still throws, so
        // no half-built object is returned.
        if (channelInfo == null) {
            throw new NullPointerException("Null channelInfo");
        }
        this.channelInfo = channelInfo;
        if (programs == null) {
            throw new NullPointerException("Null programs");
        }
        this.programs = programs;
    }

    @Override
    public XmlTvChannel channelInfo() {
        return channelInfo;
    }

    @Override
    public ImmutableList<XmlTvProgram> programs() {
        return programs;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Both the channel and the whole program list must be equal; list equality is element by
        // element in order.
        if (o instanceof ChannelPrograms) {
            ChannelPrograms that = (ChannelPrograms) o;
            return this.channelInfo.equals(that.channelInfo())
                    && this.programs.equals(that.programs());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the channel hash, then the list hash, each after a multiply by 1000003, consistent
        // with equals.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= channelInfo.hashCode();
        h$ *= 1000003;
        h$ ^= programs.hashCode();
        return h$;
    }

    /**
     * Prints the program count rather than the list, so log lines stay short.
     */
    @Override
    public String toString() {
        // The text starts with "ChannelPrograms" rather than this class's name.
        return "ChannelPrograms{"
                + "channelInfo=" + channelInfo + ", "
                + "programs=" + programs.size()
                + "}";
    }
}
