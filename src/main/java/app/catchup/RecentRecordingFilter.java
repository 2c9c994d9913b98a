/*
 * A Guava predicate over RecordingBase that passes every recording whose expire time is before
 * since. It also passes unexpired recordings only when their channel id is in the given set.
 */
package app.catchup;

import app.tvcontent.RecordingBase;

import com.google.common.base.Predicate;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

public final class RecentRecordingFilter implements Predicate {
  public final long since;
  public final LongSet seen;

  public RecentRecordingFilter(long since, LongOpenHashSet seen) {

    this.since = since;
    this.seen = seen;
  }

  @Override
  public final boolean apply(Object o) {
    RecordingBase recordingBase = (RecordingBase) o;
    // For example, with since = 1000, a recording expiring at 999 passes regardless of channel.
    // One expiring at 1000 passes only if its channel is in seen.
    if (recordingBase.getExpireTimeUtcMillis() >= since) {
      final long channelId = recordingBase.getChannelId();
      return seen.contains(channelId);
    }

    return true;
  }
}
