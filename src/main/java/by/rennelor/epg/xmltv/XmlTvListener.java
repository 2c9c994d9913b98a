package by.rennelor.epg.xmltv;

import app.xmltv.XmlTvChannel;

/**
 * Told of every channel and programme a parse task reads.
 */
public interface XmlTvListener {

    void onChannel(XmlTvChannel channel);

    void onProgram(XmlTvProgram program);

    /**
     * Makes the listener of one guide, by the guide's name.
     */
    interface Factory {

        XmlTvListener create(String name);
    }
}
