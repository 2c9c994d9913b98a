package tvinput.task;

/**
 * What an installation does with one channel: add, update, keep unchanged, remove or ignore it.
 * Batches hold tasks of one kind only.
 */
public abstract class ChannelTask {
}
