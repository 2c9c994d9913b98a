package app.catchup;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;
import app.tvinput.FilterPredicate;

import common.Assertions;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ri.c1_2;

import sb.i0_2;
import sb.z_2;

import sorting.RecencyComparator;

/**
 * Returns the auto-added recordings to purge: expired ones and those on channels beyond the count
 * to keep.
 */
public final class NewestChannelSelector implements qh.j_2 {
  public final ChannelPlaybackView channel;
  public final int count;

  public NewestChannelSelector(ChannelPlaybackView channel, int count) {
    this.channel = channel;
    this.count = count;
  }

  @Override
  public final Object apply(Object o) {
    z_2 recs = (z_2) o;
    int count = this.count;
    // A count of 0 selects every channel; a count larger than the number of channels selects none.
    Assertions.checkTrue("Can't keep negative number of channels: " + count, count >= 0);

    i0_2 autoRecordings = gf.b_2.K(recs, FilterPredicate.AUTO_RECORDINGS);

    // 0. get a map of (channelId -> latest auto-added time).
    ri.z_2 latestPerChannel = new ri.z_2();
    for (Object item : autoRecordings) {
      RecordingBase r = (RecordingBase) item;
      final long channelId = r.getChannelId();
      // The given channel never enters the selected set, so only its expired recordings pass the
      // filter. A null channel skips nothing.
      if (channel != null && channel.getId() == channelId) {
        // the given channel is skipped.
        continue;
      }

      final long latest = latestPerChannel.b(channelId);
      // A value of 0 is treated as "no entry yet".
      if (latest == 0L) {
        latestPerChannel.h(channelId, r.getAddedAutoMillis());
      } else {
        latestPerChannel.h(channelId, Math.max(latest, r.getAddedAutoMillis()));
      }
    }

    // 1. sort the channels.
    if (latestPerChannel.r == null) {
      latestPerChannel.r = latestPerChannel.new h_2();
    }
    ri.z_2.h_2 entries = latestPerChannel.r;
    LinkedList channelsList = new LinkedList<>(entries);
    Collections.sort(channelsList, new RecencyComparator());

    // 2. take all but the last 'count' channels.
    List selectedChannels = channelsList.subList(0, Math.max(0, channelsList.size() - count));

    // channels ID-s set.
    c1_2 selectedChSet = new c1_2(selectedChannels.size(), 0);
    for (ri.w_2.a_2 entry : (List<ri.w_2.a_2>) selectedChannels) {
      selectedChSet.add(entry.b());
    }

    // 3. keep expired recordings and recordings of the selected channels.
    long now = System.currentTimeMillis();
    // now is the expiry cut-off for the filter.
    RecentRecordingFilter filter = new RecentRecordingFilter(now, selectedChSet);
    return new i0_2(autoRecordings, filter);
  }
}
