package app.epg.pipeline;

import app.files.StreamDescriptor;

/**
 * A JTV guide of one channel: the NDX index and the PDT data that share a base name, which is the
 * channel name.
 */
public abstract class JtvEntryBase extends ProgramsBatch {

    /**
     * @return the NDX index stream.
     */
    public abstract StreamDescriptor first();

    /**
     * @return the PDT data stream.
     */
    public abstract StreamDescriptor second();
}
