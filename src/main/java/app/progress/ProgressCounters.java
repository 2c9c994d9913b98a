package app.progress;

import sb.e0_2;
import sb.p_2;

import app.playlist.install.InstallationStats;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counters are atomics and concurrent sets so several threads can update them during an install.
 * Logos are kept as sets of ids, so adding the same id twice counts once.
 */
public final class ProgressCounters {
    public final AtomicInteger channelsAdded = new AtomicInteger();
    public final AtomicInteger channelsUpdated = new AtomicInteger();
    public final AtomicInteger channelsUnchanged = new AtomicInteger();
    public final AtomicInteger channelsRemoved = new AtomicInteger();
    public final AtomicInteger channelsUnsupported = new AtomicInteger();
    public final AtomicInteger channelsInvalid = new AtomicInteger();
    public final AtomicInteger channelsWithCatchup = new AtomicInteger();

    public final Set<Long> logosAdded = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosUpdated = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosUnchanged = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosRemoved = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosErrors = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final AtomicInteger logosIgnored = new AtomicInteger();

    public final p_2 programsAdded = new p_2<>(new ConcurrentHashMap<>());
    public final p_2 programsUpdated = new p_2<>(new ConcurrentHashMap<>());
    public final p_2 programsUnchanged = new p_2<>(new ConcurrentHashMap<>());
    public final AtomicInteger programsRemoved = new AtomicInteger();
    public final AtomicInteger recordingsRemoved = new AtomicInteger();
    public final AtomicInteger previewsRemoved = new AtomicInteger();

    public String lastChannel;

    public ProgressCounters() {
    }

    /**
     * Each counter is read on its own. If updates run meanwhile, the snapshot can mix values from
     * different moments.
     */
    public final InstallationProgress snapshot() {
        int cha = this.channelsAdded.get();
        int chu = this.channelsUpdated.get();
        int chk = this.channelsUnchanged.get();
        int chr = this.channelsRemoved.get();
        int chns = this.channelsUnsupported.get();
        int chi = this.channelsInvalid.get();
        int chwc = this.channelsWithCatchup.get();
        int loga = this.logosAdded.size();
        int logu = this.logosUpdated.size();
        int logk = this.logosUnchanged.size();
        int logi = this.logosIgnored.get();
        int logr = this.logosRemoved.size();
        int loge = this.logosErrors.size();
        int proga = this.programsAdded.size();
        int progu = this.programsUpdated.size();
        int progk = this.programsUnchanged.size();
        int progr = this.programsRemoved.get();
        int recordingsRemovedCount = this.recordingsRemoved.get();
        int previewsRemovedCount = this.previewsRemoved.get();
        // distinct channels that have any added, updated or unchanged program
        e0_2.b_2 chp = new e0_2.b_2<>(4);
        chp.c(this.programsAdded);
        chp.c(this.programsUpdated);
        chp.c(this.programsUnchanged);
        // For example, channel 1 with added and updated programs plus channel 2 with unchanged
        // ones gives 2.
        int chpCount = chp.e().u().size();
        // The argument order differs from the reads above: logr (removed) comes before logi
        // (ignored), matching the InstallationStats constructor.
        InstallationStats cs = new InstallationStats(
                cha, chu, chk, chr, chns, chi, chwc, loga, logu, logk, logr, logi, loge, proga, progu, progk, progr, recordingsRemovedCount, previewsRemovedCount, chpCount
        );
        return new InstallationProgress(cs, this.lastChannel);
    }
}
