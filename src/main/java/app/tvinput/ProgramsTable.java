package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.mem.ConfigTrimmer;
import by.rennelor.soltedor.R;

import epg.TimedProgram;

import functions.ConfigFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;

import memory.TrimMonitor;

import model.ProgramsSource;
import model.TifProgramsSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perfmon.Perf;
import predicates.EventPredicates;
import rxtraces.TraceTransformers;
import rxutils.ErrorHandlers;
import sorting.ProgramComparator;
import traces.Tracing;

/**
 * Per-channel program cache over time ranges, filled from the DAO. Concurrent queries inside a
 * range already being loaded share that one lookup.
 */
public final class ProgramsTable<T extends TimedProgram> {

  public static final Logger LOG = LoggerFactory.getLogger("ProgramsTable");
  /**
   * Iterated without the cache lock, so it must stay a concurrent collection.
   */
  public final ConcurrentLinkedDeque pendingLookups = new ConcurrentLinkedDeque<>();

  public final gg.b_2<ProgramsTableConfig> configProvider;
  public final ProgramsSource<T> dataSource;
  public final ProgramsDao dao;
  public final ri.d0_2<ProgramsRange<sb.z_2<T>>> cache;
  public final Tracing.Trace lookupTrace = Perf.get().newTrace(R.string.fb_perf_programs_table_trace);

  public abstract static class ProgramsRange<V> {
    public abstract long channelId();

    public abstract long startTime();

    public abstract long endTime();

    public abstract V programs();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public ProgramsTable(gg.b_2 programsTableConfigProvider,
                       TifProgramsSource tifProgramsDataSource,
                       TrimMonitor updatesFilter,
                       gg.c_2 dbChangeEvents) {
    this.configProvider = programsTableConfigProvider;
    this.dataSource = tifProgramsDataSource;
    this.dao = ProgramsDao.create(LOG);
    // Initial capacity comes from the config at construction time. Later size changes go through
    // trimCache.
    this.cache = new ri.d0_2<>(cacheSize(), 0);

    final zh.s_2 trimSizes = new zh.w0_2<>(programsTableConfigProvider, new ConfigFunctions(20)).n();
    final gg.c_2 trimEvents = new ConfigTrimmer(updatesFilter, trimSizes, LOG).configurationChanges;
    final mh.u_2 trimTrigger = new zh.n0_2<>(trimEvents);

    // trim on trim events
    trimTrigger.F(
        new CacheTrimmer(this, 1),
        ErrorHandlers.logging(LOG, "trim events", null),
        sh.a_2.c);

    // trim on TIF DB changes
    new zh.a0_2<>(dbChangeEvents, new EventPredicates(19)).F(
        new CacheTrimmer(this, 0),
        ErrorHandlers.logging(LOG, "TIF DB changes", null),
        sh.a_2.c);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public final mh.n_2<T> queryPrograms(final long channelId, final long time) {
    ProgramsTable.ProgramsRange<sb.z_2<T>> tifValue;
    synchronized (cache) {
      tifValue = cache.t(channelId);
    }
    // An entry stored for another channel counts as a miss.
    if (tifValue != null && tifValue.channelId() != channelId) {
      tifValue = null;
    }

    // Both bounds are inclusive.
    if (tifValue != null && (time >= tifValue.startTime() && time <= tifValue.endTime())) {
      lookupTrace.increment(R.string.fb_perf_programs_table_hits);

      final T program = ProgramsTable.findAt(tifValue.programs(), time);
      return program == null ? (mh.n_2<T>) (mh.n_2) xh.h_2.a : mh.n_2.j(program);
    } else {
      lookupTrace.increment(R.string.fb_perf_programs_table_misses);
    }

    // Reuses an in-flight load covering this time instead of issuing a second DB query.
    for (Object pending : pendingLookups) {
      final ProgramsTable.ProgramsRange lookup = (ProgramsTable.ProgramsRange) pending;
      boolean inInterval = lookup.channelId() == channelId &&
          (time >= lookup.startTime() && time <= lookup.endTime());

      if (inInterval) {
        LOG.debug("There is in-progress DB lookup task. Re-use it.");
        return (mh.n_2) ((mh.c0_2) lookup.programs()).p(new ProgramsFunction(0, time));
      }
    }

    // The time interval we want to cache up for a given channel.
    final ProgramsTableConfig config = this.configProvider.U();
    Objects.requireNonNull(config);
    // With time 1000, a 300 ms past window and a 500 ms future window, the load covers [700;
    // 1500].
    long safeStartTime = time - config.pastWindow().millis;
    final ProgramsTableConfig config1 = this.configProvider.U();
    Objects.requireNonNull(config1);
    long safeEndTime = config1.futureWindow().millis + time;

    if (tifValue != null) {
      // stretch the interval towards the cached one
      safeStartTime = Math.min(safeStartTime, tifValue.endTime() + 1);
      // For example, cached [2000; 3000] with window [700; 1500] becomes [700; 1999].
      safeEndTime = Math.max(safeEndTime, tifValue.startTime() - 1);
    }

    final mh.c0_2 dbLookup = dao.loadPrograms(channelId, safeStartTime, safeEndTime, dataSource)
        .g(TraceTransformers.traced(Perf.get().newTrace(R.string.fb_perf_programs_fetch_trace), null));
    // The merger stores the loaded list in the cache before the result reaches subscribers.
    final bi.a_2 cachedLookup = new bi.a_2<>(
        new bi.m_2<>(dbLookup, new ProgramsMerger(this, channelId, safeStartTime, safeEndTime)));
    final TimedValue pendingLookup = new TimedValue<>(channelId, safeStartTime, safeEndTime, cachedLookup);
    return (mh.n_2) new bi.m_2<>(
        new bi.l_2<>(cachedLookup, new PendingLookupTracker(this, pendingLookup, 0)),
        new PendingLookupTracker(this, pendingLookup, 1))
        .p(new ProgramsFunction(0, time));
  }

  /**
   * Read on every call, so config changes affect later stores and trims.
   */
  public final int cacheSize() {
    final ProgramsTableConfig config = this.configProvider.U();
    Objects.requireNonNull(config);
    return config.cacheSize();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T extends TimedProgram> sb.z_2<T> merge(
      sb.z_2<T> existing, sb.z_2<T> added) {
    // An empty side returns the other list as-is, without sorting or overlap filtering.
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

    // Collections.sort is stable, so among elements the comparator ties, added ones stay first and
    // win the overlap filter below.
    Collections.sort(temp, new ProgramComparator(2));

    return sb.z_2.A(new sb.i0_2(temp,
        new rb.k_2<T>() {

          private T last;

          @Override
          public boolean apply(T program) {
            if (last == null) {
              last = program;
              return true;
            } else {
              // Touching programs are kept: last [10; 20] then [20; 30] survives, but [15; 25] is
              // dropped. The filter holds state, so each merge needs a fresh instance.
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
   * Linear scan with inclusive ends, so at a shared boundary the earlier program in the list wins.
   * An empty list returns null.
   */
  public static <T extends TimedProgram> T findAt(List<T> list, long time) {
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

  public final void trimCache(int expectedTifCacheSize) {
    synchronized (cache) {
      int size = cache.s;
      if (size > expectedTifCacheSize) {
        LOG.debug("Trimming {} to {}", size, expectedTifCacheSize);

        // Size 12 with expected 8 makes four calls.
        for (int overflow = Math.max(0, size - expectedTifCacheSize); overflow-- > 0; ) {
          cache.C();
        }
        cache.F(cacheSize());
      }
    }
  }
}
