/*
 * Immutable task to rewrite a stored channel. It holds the incoming model, the rebuilt view, the
 * shared app links when they must be rewritten too, and the stored view being replaced.
 * TaskToChannelOperator passes null links when the stored version already equals the current
 * shared view hash. Equality and hash treat the links as nullable and the other three values as
 * set.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;

public final class TaskChannelUpdate extends TaskChannelUpdateBase {

  public final ChannelModel iptvChannel;
  public final ChannelMainView tvChannel;
  public final ChannelAppLinks sharedView;
  public final ChannelMainView existingTvChannel;

  public TaskChannelUpdate(
      ChannelModel iptvChannel,
      ChannelMainView tvChannel,
      ChannelAppLinks sharedView,
      ChannelMainView existingTvChannel) {
    if (iptvChannel == null) {
      throw new NullPointerException("Null iptvChannel");
    }
    this.iptvChannel = iptvChannel;
    this.tvChannel = tvChannel;
    // Null here means the shared links are unchanged and need no write.
    this.sharedView = sharedView;
    this.existingTvChannel = existingTvChannel;
  }

  @Override
  public ChannelMainView getExistingTvChannel() {
    return existingTvChannel;
  }

  @Override
  public ChannelModel getIptvChannel() {
    return iptvChannel;
  }

  @Override
  public ChannelAppLinks getSharedView() {
    return sharedView;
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
    if (o instanceof TaskChannelUpdateBase) {
      TaskChannelUpdateBase that = (TaskChannelUpdateBase) o;
      // Any TaskChannelUpdateBase with equal values is equal; null links equal only null links.
      return iptvChannel.equals(that.getIptvChannel())
          && tvChannel.equals(that.getTvChannel())
          && (sharedView == null ? that.getSharedView() == null : sharedView.equals(that.getSharedView()))
          && existingTvChannel.equals(that.getExistingTvChannel());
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
    h *= 1000003;
    // Null links contribute 0, matching the null-tolerant comparison in equals.
    h ^= (sharedView == null) ? 0 : sharedView.hashCode();
    h *= 1000003;
    h ^= existingTvChannel.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TaskChannelUpdate{iptvChannel=" + iptvChannel + ", tvChannel=" + tvChannel + ", sharedView=" + sharedView
        + ", existingTvChannel=" + existingTvChannel + "}";
  }
}
