/*
 * Common type for removal tasks, batched under the delete limit.
 */
package tvinput.task;

import app.tvcontent.ChannelMainView;

public abstract class TaskChannelRemoveBase extends ChannelTask {

  public abstract ChannelMainView getTvChannel();
}
