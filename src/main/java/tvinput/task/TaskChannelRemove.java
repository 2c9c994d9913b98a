/*
 * Immutable task naming a stored channel view to delete. TaskToChannelOperator emits one at
 * completion for each stored channel that no incoming channel matched, and TaskBufferOperator lets
 * these through ahead of other tasks. Equality and hash depend only on that view.
 */
package tvinput.task;

import app.tvcontent.ChannelMainView;

/**
 * Represents the removal use-case.
 */
public final class TaskChannelRemove extends TaskChannelRemoveBase {

  public final ChannelMainView tvChannel;

  public TaskChannelRemove(ChannelMainView tvChannel) {
    this.tvChannel = tvChannel;
  }

  @Override
  public ChannelMainView getTvChannel() {
    return tvChannel;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TaskChannelRemoveBase) {
      TaskChannelRemoveBase that = (TaskChannelRemoveBase) o;
      return tvChannel.equals(that.getTvChannel());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= tvChannel.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TaskChannelRemove{tvChannel=" + tvChannel + "}";
  }
}
