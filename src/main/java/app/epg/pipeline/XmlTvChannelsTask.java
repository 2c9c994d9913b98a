package app.epg.pipeline;

import app.xmltv.XmlTvChannel;

import com.google.common.collect.ImmutableList;

/**
 * The channels of one XMLTV guide, handed on as one task.
 */
public abstract class XmlTvChannelsTask {

    public abstract ImmutableList<XmlTvChannel> channels();

    /**
     * Prints the channel count rather than the list, so log lines stay short.
     */
    @Override
    public final String toString() {
        return "XmlTvChannelsTask{channels=" + channels().size() + "}";
    }
}
