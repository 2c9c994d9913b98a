/*
 * Caches programs per channel as time ranges and answers, as a Maybe, which program is on a
 * channel at a given time. queryPrograms tries the cache, then a DB load already in flight in
 * pendingLookups, and otherwise starts a load over a configured window around the time;
 * ProgramsMerger folds each loaded list back into the cache. The cache is a linked map guarded by
 * its own monitor and is shrunk through CacheTrimmer on memory-trim events and on filtered DB
 * change events.
 */
package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.mem.MemoryTrimEvents;
import by.rennelor.soltedor.R;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import app.media.TimeWindow;

import functions.ConfigFunctions;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.memory.TrimLevelSource;

import app.tvcontent.TableDefinition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perfmon.Perf;
import predicates.EventPredicates;
import rxtraces.TraceTransformers;
import rxutils.ErrorHandlers;
import sorting.ProgramComparator;
import perf.PerfTracer;

public final class ProgramsTable<T extends TimeWindow> {

  public static final Logger LOG = LoggerFactory.getLogger("ProgramsTable");
  public final ConcurrentLinkedDeque pendingLookups = new ConcurrentLinkedDeque<>();

  public final BehaviorRelay<ProgramsTableConfig> configProvider;
  public final TableDefinition<T> dataSource;
  public final ProgramsDao dao;
  /**
   * Keyed by channel id and not synchronized by itself, so each access takes its monitor;
   * insertion order decides what removeFirst evicts.
   */
  public final Long2ObjectLinkedOpenHashMap<ProgramsRange<ImmutableList<T>>> cache;
  public final PerfTracer.PerfTrace perfTrace = Perf.get().newTrace(R.string.fb_perf_programs_table_trace);

  /**
   * A channel id, an inclusive [from; to] range in milliseconds and a value; used for cached
   * program lists and for pending loads, whose value is the Single.
   */
  public abstract static class ProgramsRange<V> {
    public abstract long channelId();

    public final long startTime() { return from(); }

    public final long endTime() { return to(); }

    public final V programs() { return value(); }

    public abstract long from();

    public abstract long to();

    public abstract V value();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public ProgramsTable(BehaviorRelay programsTableConfigProvider,
                       TableDefinition tifProgramsDataSource,
                       TrimLevelSource updatesFilter,
                       PublishRelay dbChangeEvents) {
    this.configProvider = programsTableConfigProvider;
    this.dataSource = tifProgramsDataSource;
    this.dao = ProgramsDao.create(LOG);
    this.cache = new Long2ObjectLinkedOpenHashMap<>(cacheSize());

    final Observable trimSizes = programsTableConfigProvider.map(new ConfigFunctions(20)).distinctUntilChanged();
    final PublishRelay trimEvents = new MemoryTrimEvents(updatesFilter, trimSizes, LOG).memoryTrims;
    final Observable trimTrigger = trimEvents.hide();

    // trim on trim events
    trimTrigger.subscribe(
        new CacheTrimmer(this, 1),
        ErrorHandlers.logging(LOG, "trim events", null),
        Functions.EMPTY_ACTION);

    // trim on TIF DB changes
    dbChangeEvents.filter(new EventPredicates(19)).subscribe(
        new CacheTrimmer(this, 0),
        ErrorHandlers.logging(LOG, "TIF DB changes", null),
        Functions.EMPTY_ACTION);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public final Maybe<T> queryPrograms(final long channelId, final long time) {
    ProgramsTable.ProgramsRange<ImmutableList<T>> tifValue;
    synchronized (cache) {
      tifValue = cache.get(channelId);
    }
    if (tifValue != null && tifValue.channelId() != channelId) {
      tifValue = null;
    }

    // A hit never goes to the DB, even when no program covers time and the result is an empty
    // Maybe.
    if (tifValue != null && (time >= tifValue.startTime() && time <= tifValue.endTime())) {
      perfTrace.incrementMetric(R.string.fb_perf_programs_table_hits, 1L);

      final T program = ProgramsTable.findAt(tifValue.programs(), time);
      return program == null ? (Maybe<T>) (Maybe) Maybe.empty() : Maybe.just(program);
    } else {
      perfTrace.incrementMetric(R.string.fb_perf_programs_table_misses, 1L);
    }

    // An in-flight load whose range covers time is reused instead of starting another one.
    for (Object pending : pendingLookups) {
      final ProgramsTable.ProgramsRange lookup = (ProgramsTable.ProgramsRange) pending;
      boolean inInterval = lookup.channelId() == channelId &&
          (time >= lookup.startTime() && time <= lookup.endTime());

      if (inInterval) {
        LOG.debug("There is in-progress DB lookup task. Re-use it.");
        return (Maybe) ((Single) lookup.programs()).to(new ProgramsFunction(0, time));
      }
    }

    // The time interval we want to cache up for a given channel.
    final ProgramsTableConfig config = this.configProvider.getValue();
    Objects.requireNonNull(config);
    // Example: time 10000000 with offsets of 3600000 back and 7200000 forward gives the window
    // [6400000; 17200000].
    long safeStartTime = time - config.getLookupOffsetFrom().getMillis();
    final ProgramsTableConfig config1 = this.configProvider.getValue();
    Objects.requireNonNull(config1);
    long safeEndTime = config1.getLookupOffsetTo().getMillis() + time;

    if (tifValue != null) {
      // stretch the interval towards the cached one
      safeStartTime = Math.min(safeStartTime, tifValue.endTime() + 1);
      safeEndTime = Math.max(safeEndTime, tifValue.startTime() - 1);
    }

    final Single dbLookup = dao.loadPrograms(channelId, safeStartTime, safeEndTime, dataSource)
        .compose(TraceTransformers.traced(Perf.get().newTrace(R.string.fb_perf_programs_fetch_trace), null));
    final Single cachedLookup = dbLookup
        .doOnSuccess(new ProgramsMerger(this, channelId, safeStartTime, safeEndTime)).cache();
    // The pending entry holds the cached Single without the hooks added below, so callers that
    // reuse it do not run those hooks again.
    final TimedValue pendingLookup = new TimedValue<>(channelId, safeStartTime, safeEndTime, cachedLookup);
    // Nothing loads until the returned Maybe is subscribed; an error removes the pending entry so
    // a later query can start a new load.
    return (Maybe) cachedLookup
        .doOnSubscribe(new ListenerListConsumer(this, pendingLookup, 0))
        .doOnSuccess(new ListenerListConsumer(this, pendingLookup, 1))
        .doOnError(error -> pendingLookups.remove(pendingLookup))
        .to(new ProgramsFunction(0, time));
  }

  public final int cacheSize() {
    final ProgramsTableConfig config = this.configProvider.getValue();
    Objects.requireNonNull(config);
    return config.cacheSize();
  }

  /**
   * Returns one input unchanged when the other is empty. Otherwise both are sorted together and a
   * stateful filter keeps each program that starts at or after the end of the last kept one: a
   * sorted [0; 100], [50; 150], [100; 200] keeps the first and third. Added programs go in first,
   * so the stable sort keeps them ahead of existing ones the comparator ranks equal.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T extends TimeWindow> ImmutableList<T> merge(
      ImmutableList<T> existing, ImmutableList<T> added) {
    if (existing.isEmpty()) {
      return added;
    }
    if (added.isEmpty()) {
      return existing;
    }

    int existingSize = existing.size();
    int addedSize = added.size();
    List<T> temp = new ArrayList<>(existingSize + addedSize);
    temp.addAll(added);
    temp.addAll(existing);

    Collections.sort(temp, new ProgramComparator(2));

    // Iterables.filter is lazy and its predicate keeps state, so the single pass made by copyOf is
    // the only walk over it.
    return ImmutableList.copyOf(Iterables.filter(temp,
        new Predicate<T>() {

          private T last;

          @Override
          public boolean apply(T program) {
            if (last == null) {
              last = program;
              return true;
            } else {
              if (program.getStartTimeUtcMillis() < last.getEndTimeUtcMillis()) {
                // skip, because 'program' overlaps with 'last'.
                return false;
              }
              last = program;
              return true;
            }
          }
        }
    ));
  }

  /**
   * Scans in list order and returns the first program whose inclusive range holds time, or null;
   * with back-to-back [0; 100] and [100; 200], time 100 returns the first.
   */
  public static <T extends TimeWindow> T findAt(List<T> list, long time) {
    final int size = list.size();
    for (int i = 0; i != size; ++i) {
      T event = list.get(i);

      final boolean isInRange = time >= event.getStartTimeUtcMillis()
          && time <= event.getEndTimeUtcMillis();

      if (isInRange) {
        return event;
      }
    }
    return null;
  }

  /**
   * Evicts from the front of insertion order until expectedTifCacheSize entries remain, then calls
   * trim with the configured cacheSize; 12 entries with a limit of 8 means four removals, and a
   * map already within the limit is left alone.
   */
  public final void trimCache(int expectedTifCacheSize) {
    synchronized (cache) {
      int size = cache.size();
      if (size > expectedTifCacheSize) {
        LOG.debug("Trimming {} to {}", size, expectedTifCacheSize);

        for (int overflow = Math.max(0, size - expectedTifCacheSize); overflow-- > 0; ) {
          cache.removeFirst();
        }
        cache.trim(cacheSize());
      }
    }
  }
}
