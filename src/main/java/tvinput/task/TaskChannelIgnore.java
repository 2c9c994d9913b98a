/*
 * Immutable task for a channel that is skipped, with an integer reason. TaskToChannelOperator uses
 * reason 4 when the URI scheme is missing or not in the protocol set, and 5 when the scheme is in
 * both the protocol and stream sets.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;

/**
 * Represents the ignore use-case.
 */
public final class TaskChannelIgnore extends TaskChannelIgnoreBase {

  public final int reason;
  public final ChannelModel iptvChannel;

  /**
   * Any reason value is accepted; only the channel is checked for null.
   */
  public TaskChannelIgnore(int reason, ChannelModel iptvChannel) {
    this.reason = reason;
    if (iptvChannel == null) {
      throw new NullPointerException("Null iptvChannel");
    }
    this.iptvChannel = iptvChannel;
  }

  @Override
  public ChannelModel getIptvChannel() {
    return iptvChannel;
  }

  @Override
  public int getReason() {
    return reason;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TaskChannelIgnoreBase) {
      TaskChannelIgnoreBase that = (TaskChannelIgnoreBase) o;
      return reason == that.getReason()
          && iptvChannel.equals(that.getIptvChannel());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= reason;
    h *= 1000003;
    h ^= iptvChannel.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TaskChannelIgnore{reason=" + reason + ", iptvChannel=" + iptvChannel + "}";
  }
}
