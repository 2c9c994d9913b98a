/*
 * Common type for tasks needing no write, batched under the ignore limit.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.ChannelMainView;

public abstract class TaskChannelUnchangedBase extends ChannelTask {

  public abstract ChannelModel getIptvChannel();

  public abstract ChannelMainView getTvChannel();
}
