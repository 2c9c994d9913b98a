/*
 * Immutable task asking for a new channel to be inserted. It holds the incoming channel model, the
 * shared app links and the view built for it. All three are required, and the constructor throws
 * NullPointerException naming the first one missing. Equality and hash use these three values.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;

public final class TaskChannelAdd extends TaskChannelAddBase {

  public final ChannelModel iptvChannel;
  public final ChannelAppLinks sharedView;
  public final ChannelMainView mainView;

  public TaskChannelAdd(
      ChannelModel iptvChannel,
      ChannelAppLinks sharedView,
      ChannelMainView mainView) {
    if (iptvChannel == null) {
      throw new NullPointerException("Null iptvChannel");
    }
    this.iptvChannel = iptvChannel;
    if (sharedView == null) {
      throw new NullPointerException("Null sharedView");
    }
    this.sharedView = sharedView;
    if (mainView == null) {
      throw new NullPointerException("Null mainView");
    }
    this.mainView = mainView;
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
  public ChannelMainView getMainView() {
    return mainView;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any TaskChannelAddBase with equal getter values counts as equal, not only this class.
    if (o instanceof TaskChannelAddBase) {
      TaskChannelAddBase that = (TaskChannelAddBase) o;
      return iptvChannel.equals(that.getIptvChannel())
          && sharedView.equals(that.getSharedView())
          && mainView.equals(that.getMainView());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field hash is mixed by multiplying by 1000003 and XOR-ing, so field order changes the
    // result.
    int h = 1;
    h *= 1000003;
    h ^= iptvChannel.hashCode();
    h *= 1000003;
    h ^= sharedView.hashCode();
    h *= 1000003;
    h ^= mainView.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TaskChannelAdd{iptvChannel=" + iptvChannel + ", sharedView=" + sharedView + ", mainView=" + mainView + "}";
  }
}
