/*
 * Immutable task pairing an incoming channel with its stored view when rebuilding gave an equal
 * view and the stored version already matched the current shared view hash, so no write is needed.
 * Equality and hash use both values.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.ChannelMainView;

public final class TaskChannelUnchanged extends TaskChannelUnchangedBase {

  public final ChannelModel iptvChannel;
  public final ChannelMainView tvChannel;

  /**
   * Only the channel model is null-checked; TaskToChannelOperator passes a stored view found by
   * key.
   */
  public TaskChannelUnchanged(ChannelModel iptvChannel, ChannelMainView tvChannel) {
    if (iptvChannel == null) {
      throw new NullPointerException("Null iptvChannel");
    }
    this.iptvChannel = iptvChannel;
    this.tvChannel = tvChannel;
  }

  @Override
  public ChannelModel getIptvChannel() {
    return iptvChannel;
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
    if (o instanceof TaskChannelUnchangedBase) {
      TaskChannelUnchangedBase that = (TaskChannelUnchangedBase) o;
      return iptvChannel.equals(that.getIptvChannel())
          && tvChannel.equals(that.getTvChannel());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= iptvChannel.hashCode();
    h *= 1000003;
    h ^= tvChannel.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TaskChannelUnchanged{iptvChannel=" + iptvChannel + ", tvChannel=" + tvChannel + "}";
  }
}
