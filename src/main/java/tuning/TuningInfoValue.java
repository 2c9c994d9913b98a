/*
 * Immutable TuningInfo value with field-by-field equality. channelInfo is required, while
 * timeShiftProgram may be null.
 */
package tuning;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;

public final class TuningInfoValue extends TuningInfo {
  public final long channelId;
  public final ChannelPlaybackView channelInfo;
  public final RecordingBase timeShiftProgram;
  public TuningInfoValue(
      long channelId,
      ChannelPlaybackView channelInfo,
      RecordingBase timeShiftProgram) {
    this.channelId = channelId;
    // channelInfo is rejected here when null, so equals and hashCode can use it without a null
    // check.
    if (channelInfo == null) {
      throw new NullPointerException("Null channelInfo");
    }
    this.channelInfo = channelInfo;
    this.timeShiftProgram = timeShiftProgram;
  }

  @Override
  public final long getChannelId() {
    return channelId;
  }

  @Override
  public final ChannelPlaybackView getChannelInfo() {
    return channelInfo;
  }

  @Override
  public final RecordingBase getTimeShiftProgram() {
    return timeShiftProgram;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any TuningInfo implementation with equal getter values compares equal, and a null
    // timeShiftProgram equals only another null.
    if (o instanceof TuningInfo) {
      TuningInfo that = (TuningInfo) o;
      return this.channelId == that.getChannelId()
          && this.channelInfo.equals(that.getChannelInfo())
          && (this.timeShiftProgram == null
              ? that.getTimeShiftProgram() == null : this.timeShiftProgram.equals(that.getTimeShiftProgram()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long id to 32 bits by xoring its halves. Each field is mixed in order by
    // multiplying by 1000003 and xoring, and a null timeShiftProgram adds 0.
    h$ ^= (int) (channelId ^ (channelId >>> 32));
    h$ *= 1000003;
    h$ ^= channelInfo.hashCode();
    h$ *= 1000003;
    h$ ^= (timeShiftProgram == null) ? 0 : timeShiftProgram.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    return "TuningInfo{"
        + "channelId=" + channelId + ", "
        + "channelInfo=" + channelInfo + ", "
        + "timeShiftProgram=" + timeShiftProgram
        + "}";
  }

}
