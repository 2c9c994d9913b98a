/*
 * Common type for update tasks, batched under the update limit; the shared links are null when
 * their hash is unchanged.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;

public abstract class TaskChannelUpdateBase extends ChannelTask {

  public abstract ChannelModel getIptvChannel();

  public abstract ChannelMainView getTvChannel();

  /** May be {@code null}. */
  public abstract ChannelAppLinks getSharedView();

  public abstract ChannelMainView getExistingTvChannel();
}
