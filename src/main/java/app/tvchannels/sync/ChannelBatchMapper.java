/*
 * Contract for a step that turns a batch of tasks into an immutable result list.
 */
package app.tvchannels.sync;

import com.google.common.collect.ImmutableList;

import java.util.List;

public interface ChannelBatchMapper {

    ImmutableList map(List tasks);
}
