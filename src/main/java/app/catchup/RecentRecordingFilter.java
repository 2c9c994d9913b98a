package app.catchup;

import app.tvcontent.RecordingBase;

import rb.k_2;

import ri.c1_2;
import ri.d1_2;

public final class RecentRecordingFilter implements k_2 {
  public final long since;
  public final d1_2 seen;

  public RecentRecordingFilter(long since, c1_2 seen) {
    this.since = since;
    this.seen = seen;
  }

  /**
   * Recordings that expire before since always pass; the others pass or fail on seen's check of
   * their channel id.
   */
  @Override
  public final boolean apply(Object o) {
    RecordingBase recordingBase = (RecordingBase) o;
    if (recordingBase.getExpireTimeUtcMillis() >= since) {
      final long channelId = recordingBase.getChannelId();
      return seen.K(channelId);
    }

    return true;
  }
}
