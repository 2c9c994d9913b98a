package app.events;

/**
 * Builder of a StreamInfoBase, implemented by StreamInfo.Builder.
 */
public abstract class StreamInfoBuilder {

    public abstract StreamInfoBase build();
}
