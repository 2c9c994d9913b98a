/*
 * Wraps one channel as a CatchupRecPublisher.SourceHolder so it can be passed as a work item and
 * compared by value. Equality and hashing depend only on the channel.
 */
package app.catchup;

import app.tvcontent.ChannelPlaybackView;

public final class ChannelTask extends CatchupRecPublisher.SourceHolder {
  public final ChannelPlaybackView channel;

  public ChannelTask(ChannelPlaybackView channel) {
    this.channel = channel;
  }

  @Override
  public final ChannelPlaybackView getSource() {
    return channel;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality is checked against any SourceHolder through getSource(), not just ChannelTask, so
    // holders of the same channel compare equal.
    if (o instanceof CatchupRecPublisher.SourceHolder) {
      CatchupRecPublisher.SourceHolder that = (CatchupRecPublisher.SourceHolder) o;
      return this.channel.equals(that.getSource());
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Multiplying 1 by 1000003 and XORing the channel hash keeps equal channels on equal hash
    // codes.
    int h = 1;
    h *= 1000003;
    h ^= channel.hashCode();
    return h;
  }

  @Override
  public final String toString() {
    return "Task{"
        + "channelInfo=" + channel
        + "}";
  }
}
