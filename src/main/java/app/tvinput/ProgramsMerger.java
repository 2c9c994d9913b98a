/*
 * Success callback for a programs load of one channel: folds the loaded list into the
 * ProgramsTable cache, merging with the cached range when the ranges touch and replacing it
 * otherwise. Every read and write happens under the cache's monitor, the lock that queryPrograms
 * and trimCache also take.
 */
package app.tvinput;

import io.reactivex.rxjava3.functions.Consumer;

import com.google.common.collect.ImmutableList;

import util.Utils;

public final class ProgramsMerger implements Consumer {

  public final ProgramsTable table;
  public final long channelId;
  public final long start;
  public final long end;

  public ProgramsMerger(ProgramsTable table, long channelId, long start, long end) {
    this.table = table;
    this.channelId = channelId;
    this.start = start;
    this.end = end;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final void accept(Object o) {
    final ProgramsTable table = this.table;
    final long channelId = this.channelId;
    final long newStart = this.start;
    final long newEnd = this.end;
    final ImmutableList programs = (ImmutableList) o;

    // One clock reading, so every logged relative time uses the same now.
    final long now = System.currentTimeMillis();

    synchronized (table.cache) {
      final ProgramsTable.ProgramsRange tifValue = (ProgramsTable.ProgramsRange) table.cache.get(channelId);

      // Mergeable when either end of the new range lies in the inclusive cached range: cached
      // [100; 200] with new [150; 300] merges to [100; 300], but new [50; 300] has neither end
      // inside and replaces it.
      if (tifValue != null
          && ((newStart >= tifValue.startTime() && newStart <= tifValue.endTime())
          || (newEnd >= tifValue.startTime() && newEnd <= tifValue.endTime()))) {

        final ImmutableList existingPrograms = (ImmutableList) tifValue.programs();
        ProgramsTable.LOG.debug("Merging existing {} programs [{}; {}] with {} programs [{}; {}] for channel {}",
            existingPrograms.size(), Utils.formatTimeRelative(tifValue.startTime(), now),
            Utils.formatTimeRelative(tifValue.endTime(), now),
            programs.size(), Utils.formatTimeRelative(newStart, now), Utils.formatTimeRelative(newEnd, now),
            channelId);

        // Merge
        final ImmutableList mergedPrograms = ProgramsTable.merge(existingPrograms, programs);

        // The stored range spans both ranges, and the list comes from ProgramsTable.merge, which
        // drops programs overlapping an earlier kept one.
        table.cache.put(channelId,
            new TimedValue<>(
                channelId, Math.min(tifValue.startTime(), newStart), Math.max(tifValue.endTime(), newEnd),
                mergedPrograms
            )
        );
        return;
      }

      if (tifValue == null) {
        ProgramsTable.LOG.debug("Storing {} programs for channel {} for [{}; {}]",
            programs.size(), channelId, Utils.formatTimeRelative(newStart, now),
            Utils.formatTimeRelative(newEnd, now));
      } else {
        ProgramsTable.LOG.warn("Cannot merge programs with existing: [{}; {}] for channel {}. Replace.",
            Utils.formatTimeRelative(tifValue.startTime(), now), Utils.formatTimeRelative(tifValue.endTime(), now),
            channelId);
      }

      // Replace.
      table.cache.put(channelId, new TimedValue<>(channelId, newStart, newEnd, programs));

      // Occasionally trim
      if (table.cache.size() > table.cacheSize()) {
        // Removes the entry that is first in insertion order; only one entry goes per store, so a
        // larger overflow is left for trimCache.
        table.cache.removeFirst();
      }
    }
  }
}
