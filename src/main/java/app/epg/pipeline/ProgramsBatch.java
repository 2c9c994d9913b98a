package app.epg.pipeline;

/**
 * Programs of one channel that the guide names by a channel name, not by an id.
 */
public abstract class ProgramsBatch {

    /**
     * @return channel name to match against the installed channels.
     */
    public abstract String name();
}
