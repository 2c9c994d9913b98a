/*
 * Contract for a step that acts on a batch of channel tasks and returns nothing.
 */
package app.tvchannels.sync;

import java.util.List;

import tvinput.task.ChannelTask;

public interface ChannelBatchConsumer {

    void accept(List<? extends ChannelTask> tasks);
}
