package app.xmltv;

import by.rennelor.epg.xmltv.XmlTvProgram;

/**
 * A unit of XmlTv data holding a channel and a program.
 */
public abstract class XmlTvEntry {

    /**
     * AutoValueXmlTvEntry accepts a null channel or program and compares them null-safely.
     */
    public abstract XmlTvChannel channel();

    public abstract XmlTvProgram program();
}
