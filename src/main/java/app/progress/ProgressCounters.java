/*
 * Accumulates installation progress from a stream of channel events and turns it into
 * InstallationProgress snapshots. add dispatches each event by its concrete type into atomic
 * counters, concurrent id sets or concurrent multisets. snapshot reads each counter separately, so
 * a snapshot taken during updates may mix values from before and after one event. Events with no
 * matching branch change nothing.
 */
package app.progress;

import com.google.common.collect.ConcurrentHashMultiset;
import com.google.common.collect.ImmutableMultiset;

import app.logo.LogoResult;
import app.logo.LogoStreamFetcher;
import app.playlist.install.InstallationStats;
import app.tvinput.actions.ActionDbResult;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProgressCounters {
    public final AtomicInteger channelsAdded = new AtomicInteger();
    public final AtomicInteger channelsUpdated = new AtomicInteger();
    public final AtomicInteger channelsUnchanged = new AtomicInteger();
    public final AtomicInteger channelsRemoved = new AtomicInteger();
    public final AtomicInteger channelsUnsupported = new AtomicInteger();
    public final AtomicInteger channelsInvalid = new AtomicInteger();
    /**
     * Summed from the count of added, updated and unchanged channel events alike, so it covers
     * catch-up channels across all three.
     */
    public final AtomicInteger channelsWithCatchup = new AtomicInteger();

    /**
     * Sets of channel ids: a channel reported twice counts once, and snapshot reports each set's
     * size.
     */
    public final Set<Long> logosAdded = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosUpdated = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosUnchanged = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosRemoved = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final Set<Long> logosErrors = Collections.newSetFromMap(new ConcurrentHashMap<>(1024));
    public final AtomicInteger logosIgnored = new AtomicInteger();

    /**
     * Multisets keyed by channel id, with each channel's program count as its multiplicity; size()
     * gives the total of programs and elementSet() the channels.
     */
    public final ConcurrentHashMultiset programsAdded = ConcurrentHashMultiset.create();
    public final ConcurrentHashMultiset programsUpdated = ConcurrentHashMultiset.create();
    public final ConcurrentHashMultiset programsUnchanged = ConcurrentHashMultiset.create();
    public final AtomicInteger programsRemoved = new AtomicInteger();
    public final AtomicInteger recordingsRemoved = new AtomicInteger();
    public final AtomicInteger previewsRemoved = new AtomicInteger();

    /**
     * Set from every ProgressEvent whatever its kind, so it names the channel of the latest such
     * event.
     */
    public String lastChannel;

    // Step totals folded in from the installation's channel events, one event at a time.
    public int current;
    public final AtomicInteger processed = new AtomicInteger();
    public final AtomicInteger added = new AtomicInteger();
    public final AtomicInteger updated = new AtomicInteger();
    public final AtomicInteger removed = new AtomicInteger();
    public final AtomicInteger skipped = new AtomicInteger();
    public final AtomicInteger failed = new AtomicInteger();
    public final AtomicInteger unchanged = new AtomicInteger();
    public final AtomicInteger dropped = new AtomicInteger();
    public final AtomicInteger parseErrors = new AtomicInteger();
    public final AtomicInteger warnings = new AtomicInteger();
    public final AtomicInteger recovered = new AtomicInteger();
    public final TimeSamples channelTimes = new TimeSamples();
    public final TimeSamples programTimes = new TimeSamples();
    public final TimeSamples iconTimes = new TimeSamples();
    public final TimeSamples downloadTimes = new TimeSamples();
    public final TimeSamples parseTimes = new TimeSamples();
    public final TimeSamples matchTimes = new TimeSamples();
    public final TimeSamples insertTimes = new TimeSamples();
    public final TimeSamples cleanupTimes = new TimeSamples();

    public ProgressCounters() {
    }

    /**
     * Folds one event of the installation's steps into the counts the snapshot reports: the channel
     * batches (added, updated, unchanged with their catch-up channels; removed, invalid,
     * unsupported), the programs of a channel (ResultState) and those purged (BaseResultState), the
     * previews (ChainedResultState) and recordings (ResultWrapper) removed, the logos in place
     * (LogoResult: added or unchanged) and logo errors.
     */
    public final void add(ChannelEvent event) {
        // Only the six subclasses below are counted; a ProgressEvent of any other subclass only
        // updates lastChannel.
        if (event instanceof ProgressEvent) {
            ProgressEvent progress = (ProgressEvent) event;
            lastChannel = progress.name;
            if (progress instanceof ProgressWithCountEvent) {
                channelsAdded.addAndGet(progress.what);
                channelsWithCatchup.addAndGet(progress.count);
            } else if (progress instanceof ProgressPairEvent) {
                channelsUpdated.addAndGet(progress.what);
                channelsWithCatchup.addAndGet(progress.count);
            } else if (progress instanceof ProgressCountEvent) {
                channelsUnchanged.addAndGet(progress.what);
                channelsWithCatchup.addAndGet(progress.count);
            } else if (progress instanceof ProgressDoneEvent) {
                // These three kinds add only what, since their constructors fix count at 0.
                channelsRemoved.addAndGet(progress.what);
            } else if (progress instanceof ProgressOnlyEvent) {
                channelsInvalid.addAndGet(progress.what);
            } else if (progress instanceof ProgressSingleEvent) {
                channelsUnsupported.addAndGet(progress.what);
            }
        } else if (event instanceof ResultState) {
            // Guava's add(element, n) ignores a zero count, so a channel with no added programs
            // does not enter programsAdded, and a negative count throws IllegalArgumentException.
            ActionDbResult result = (ActionDbResult) ((ResultState) event).source;
            programsAdded.add(result.channelId(), result.added());
            programsUpdated.add(result.channelId(), result.updated());
            programsUnchanged.add(result.channelId(), result.unchanged());
            programsRemoved.addAndGet(result.removed());
        } else if (event instanceof ChainedResultState) {
            previewsRemoved.addAndGet(((ActionDbResult) ((ChainedResultState) event).source).removed());
        } else if (event instanceof BaseResultState) {
            // Purged programs share programsRemoved with the removals reported by ResultState.
            programsRemoved.addAndGet(((ActionDbResult) ((BaseResultState) event).source).removed());
        } else if (event instanceof ResultWrapper) {
            recordingsRemoved.addAndGet(((ActionDbResult) ((ResultWrapper) event).source).removed());
        } else if (event instanceof ErrorState && ((ErrorState) event).channel != -1L) {
            logosErrors.add(((ErrorState) event).channel);
        } else if (event instanceof LogoResult) {
            // Any status other than STATUS_UNCHANGED counts as added; the id sets make repeated
            // results for one channel count once.
            LogoResult logo = (LogoResult) event;
            (logo.getStatus() == LogoStreamFetcher.STATUS_UNCHANGED ? logosUnchanged : logosAdded)
                    .add(logo.getLogoTask().getChannelId());
        }
    }

    /**
     * Builds a fresh InstallationStats on each call; the counters keep running, so later snapshots
     * include earlier counts.
     */
    public final InstallationProgress snapshot() {
        int cha = this.channelsAdded.get();
        int chu = this.channelsUpdated.get();
        int chk = this.channelsUnchanged.get();
        int chr = this.channelsRemoved.get();
        int chns = this.channelsUnsupported.get();
        int chi = this.channelsInvalid.get();
        int chwc = this.channelsWithCatchup.get();
        // Logo figures are counts of distinct channels, not of events.
        int loga = this.logosAdded.size();
        int logu = this.logosUpdated.size();
        int logk = this.logosUnchanged.size();
        int logi = this.logosIgnored.get();
        int logr = this.logosRemoved.size();
        int loge = this.logosErrors.size();
        // Totals of programs over all channels, e.g. channel 5 with 3 added and channel 7 with 2
        // added give proga = 5.
        int proga = this.programsAdded.size();
        int progu = this.programsUpdated.size();
        int progk = this.programsUnchanged.size();
        int progr = this.programsRemoved.get();
        int recordingsRemovedCount = this.recordingsRemoved.get();
        int previewsRemovedCount = this.previewsRemoved.get();
        // distinct channels that have any added, updated or unchanged program
        ImmutableMultiset.Builder chp = ImmutableMultiset.builder();
        chp.addAll(this.programsAdded);
        chp.addAll(this.programsUpdated);
        chp.addAll(this.programsUnchanged);
        // E.g. programsAdded {5:3, 7:2} and programsUpdated {5:1} give chpCount 2, since
        // elementSet keeps channels 5 and 7 once; a channel seen only with zero counts never
        // entered the multisets and is not counted.
        int chpCount = chp.build().elementSet().size();
        // The argument order is that of the InstallationStats constructor: logi (ignored) comes
        // before logr (removed).
        InstallationStats cs = new InstallationStats(
                cha, chu, chk, chr, chns, chi, chwc, loga, logu, logk, logi, logr, loge, proga, progu, progk, progr, recordingsRemovedCount, previewsRemovedCount, chpCount
        );
        // lastChannel may be null when no ProgressEvent has arrived yet.
        return new InstallationProgress(cs, this.lastChannel);
    }
}
