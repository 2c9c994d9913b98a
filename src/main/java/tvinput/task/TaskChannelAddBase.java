/*
 * Common type for add tasks; ChannelBatchOperator groups any subclass under the add batch limit.
 */
package tvinput.task;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;

public abstract class TaskChannelAddBase extends ChannelTask {

  public abstract ChannelModel getIptvChannel();

  public abstract ChannelAppLinks getSharedView();

  public abstract ChannelMainView getMainView();
}
