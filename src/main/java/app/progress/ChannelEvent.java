package app.progress;

/**
 * An event of an installation step, sent to the installation's progress observer and summed up in
 * ProgressCounters.
 */
public interface ChannelEvent {
}
