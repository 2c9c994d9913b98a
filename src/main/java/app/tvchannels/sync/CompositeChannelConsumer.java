package app.tvchannels.sync;

import com.google.common.collect.ImmutableList;

import java.util.List;

import tvinput.task.ChannelTask;

/**
 * Composite {@linkplain ChannelBatchConsumer}. Runs them one after another.
 */
public final class CompositeChannelConsumer implements ChannelBatchConsumer {

    /**
     * The constructor stores an ImmutableList here, so that type has to be a List of consumers.
     */
    public final List<ChannelBatchConsumer> consumers;

    public CompositeChannelConsumer(ImmutableList consumers) {
        this.consumers = consumers;
    }

    @Override
    public final void accept(List<? extends ChannelTask> tasks) {
        final List<ChannelBatchConsumer> consumers = this.consumers;
        for (int i = 0, count = consumers.size(); i != count; ++i) {
            consumers.get(i).accept(tasks);
        }
    }
}
