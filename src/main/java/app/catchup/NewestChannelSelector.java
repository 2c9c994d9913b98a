/*
 * Picks which auto-added recordings to return for a channel-limit policy. It gathers each
 * channel's most recent auto-add time, leaving out the given channel. It orders those channels
 * with RecencyComparator and selects all but the last count entries. It then keeps auto-added
 * recordings that are expired or belong to a selected channel, via RecentRecordingFilter. The
 * input is an ImmutableList of RecordingBase, and the result is a lazy Iterable over it.
 */
package app.catchup;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;
import app.tvinput.FilterPredicate;

import checks.Assertions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import io.reactivex.rxjava3.functions.Function;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;



import sorting.RecencyComparator;

public final class NewestChannelSelector implements Function {
  public final ChannelPlaybackView channel;
  public final int count;

  public NewestChannelSelector(ChannelPlaybackView channel, int count) {
    this.channel = channel;
    this.count = count;
  }

  @Override
  public final Object apply(Object o) {
    ImmutableList recs = (ImmutableList) o;
    int count = this.count;
    // A negative count fails the assertion before any work is done.
    Assertions.checkTrue("Can't keep negative number of channels: " + count, count >= 0);

    // Only auto-added recordings take part; manually added ones never reach the map or the result.
    Iterable autoRecordings = Iterables.filter(recs, r -> ((RecordingBase) r).isAutoAdded());

    // 0. get a map of (channelId -> latest auto-added time).
    Long2LongOpenHashMap latestPerChannel = new Long2LongOpenHashMap();
    for (Object item : autoRecordings) {
      RecordingBase r = (RecordingBase) item;
      final long channelId = r.getChannelId();
      if (channel != null && channel.getId() == channelId) {
        // the given channel is skipped.
        continue;
      }

      // The map returns 0 for missing keys, so 0 doubles as "not seen yet" and the first time is
      // stored directly.
      final long latest = latestPerChannel.get(channelId);
      if (latest == 0L) {
        latestPerChannel.put(channelId, r.getAddedAutoMillis());
      } else {
        latestPerChannel.put(channelId, Math.max(latest, r.getAddedAutoMillis()));
      }
    }

    // 1. sort the channels.
    Long2LongMap.FastEntrySet entries = latestPerChannel.long2LongEntrySet();
    // The entries are copied into a list because the hash map's entry set has no order that can be
    // sorted in place.
    LinkedList channelsList = new LinkedList<>(entries);
    Collections.sort(channelsList, new RecencyComparator());

    // 2. take all but the last 'count' channels.
    List selectedChannels = channelsList.subList(0, Math.max(0, channelsList.size() - count));

    // channels ID-s set.
    LongOpenHashSet selectedChSet = new LongOpenHashSet(selectedChannels.size());
    for (Long2LongMap.Entry entry : (List<Long2LongMap.Entry>) selectedChannels) {
      selectedChSet.add(entry.getLongKey());
    }

    // 3. keep expired recordings and recordings of the selected channels.
    long now = System.currentTimeMillis();
    RecentRecordingFilter filter = new RecentRecordingFilter(now, selectedChSet);
    // The filter is lazy: the returned Iterable re-reads autoRecordings each time it is iterated,
    // using the now fixed here.
    return Iterables.filter(autoRecordings, filter);
  }
}
