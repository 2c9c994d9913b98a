/*
 * Common type for skipped-channel tasks, batched under the ignore limit.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;

abstract public class TaskChannelIgnoreBase extends ChannelTask {

  public abstract ChannelModel getIptvChannel();

  public abstract int getReason();
}
