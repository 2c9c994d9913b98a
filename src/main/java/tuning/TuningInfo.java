/*
 * What a tuning names: a channel id, its playback view and a recording for time shift.
 */
package tuning;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;

public abstract class TuningInfo {

  public abstract long getChannelId();

  public abstract ChannelPlaybackView getChannelInfo();

  public abstract RecordingBase getTimeShiftProgram();
}
