/*
 * Reacts to cache events for a ProgramsTable's per-channel program cache, and the kind fixed at
 * construction chooses the reaction. One reaction empties the whole map and shrinks its storage.
 * The other takes a memory-trim event: it drops pending lookups, lets the table cut itself down to
 * the configured number of channels, then cuts each remaining entry's program list to a time
 * window around the current time. Both reactions lock on the table's cache map, so they never
 * interleave on it.
 */
package app.tvinput;

import app.memory.MemoryTrimEventBase;

import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.functions.Consumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.Iterator;
import java.util.Objects;


import org.slf4j.Logger;

public final class CacheTrimmer implements Consumer {
    // 0 discards all cached entries; any other kind trims them on memory pressure.
    public final int kind;
    public final ProgramsTable cache;

    public CacheTrimmer(ProgramsTable programsTable, int kind) {
        this.kind = kind;
        this.cache = programsTable;
    }

    private void trimCache(MemoryTrimEventBase memoryTrimEventBase) {
        ProgramsTable programsTable = this.cache;
        // Dereferences the table, so a null table fails here with NullPointerException before any
        // state is touched.
        programsTable.getClass();
        Logger logger = ProgramsTable.LOG;
        logger.debug("Got {}. Trim.", memoryTrimEventBase);
        programsTable.pendingLookups.clear();
        // The config is read from the provider three times, and each read fails with
        // NullPointerException if the provider holds no value.
        ProgramsTableConfig programsTableConfig = (ProgramsTableConfig) programsTable.configProvider.getValue();
        Objects.requireNonNull(programsTableConfig);
        int keepChannelsOnTrim = programsTableConfig.getKeepChannelsOnTrim();
        logger.debug("Trimming cached entries to {}", Integer.valueOf(keepChannelsOnTrim));
        // The table-level cut to the configured channel count runs before the per-entry time
        // window below, so only entries that survive it are filtered.
        programsTable.trimCache(keepChannelsOnTrim);
        long currentTimeMillis = System.currentTimeMillis();
        ProgramsTableConfig programsTableConfig2 = (ProgramsTableConfig) programsTable.configProvider.getValue();
        Objects.requireNonNull(programsTableConfig2);
        // Example: at now = 10,000,000 ms with offsets of 3,600,000 back and 7,200,000 ahead,
        // every entry is cut to what keepInRange keeps for 6,400,000 to 17,200,000.
        long value = currentTimeMillis - programsTableConfig2.getLookupOffsetFrom().getMillis();
        ProgramsTableConfig programsTableConfig3 = (ProgramsTableConfig) programsTable.configProvider.getValue();
        Objects.requireNonNull(programsTableConfig3);
        long value2 = currentTimeMillis + programsTableConfig3.getLookupOffsetTo().getMillis();
        synchronized (programsTable.cache) {
            int size = programsTable.cache.size();
            if (size > 0) {
                logger.debug("Trimming cached programs for {} entries", Integer.valueOf(size));
                Iterator it = programsTable.cache.entrySet().iterator();
                while (it.hasNext()) {
                    Long2ObjectMap.Entry entry = (Long2ObjectMap.Entry) it.next();
                    long key = entry.getLongKey();
                    ProgramsTable.ProgramsRange range = (ProgramsTable.ProgramsRange) entry.getValue();
                    ImmutableList programs = ProgramsDao.keepInRange(value, value2, (ImmutableList) range.programs());
                    // A put under an existing key only replaces its value, so the map's size stays
                    // the same while the iterator walks it; each entry is rebuilt with the window
                    // bounds and its filtered programs.
                    programsTable.cache.put(key, new TimedValue<>(key, value, value2, programs));
                }
            }
        }
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ProgramsTable programsTable = this.cache;
                synchronized (programsTable.cache) {
                    if (!programsTable.cache.isEmpty()) {
                        ProgramsTable.LOG.debug("Discarding all cached entries ({})", Integer.valueOf(programsTable.cache.size()));
                        programsTable.cache.clear();
                        // After clearing, the backing storage is also shrunk toward the table's
                        // cacheSize(), so memory is released and not just the entries.
                        programsTable.cache.trim(programsTable.cacheSize());
                    }
                }
                return;
            default:
                trimCache((MemoryTrimEventBase) obj);
                return;
        }
    }
}
