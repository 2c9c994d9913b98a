/*
 * Checks that ProgressCounters.snapshot copies each running counter into its own ChannelStats
 * field and carries the last channel name. Each counter gets a distinct expected value, 1 to 19 in
 * field order, so any two swapped fields show up in the final array comparison. Channel counters
 * are atomic integers; logo counters are id collections; program counters add counts per channel
 * id.
 */
package app.progress;

import static org.junit.Assert.assertEquals;

import app.playlist.install.ChannelStats;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/**
 * The counts shown while a playlist installs and in the install summary: the running counters
 * folded into one snapshot.
 */
public class ProgressCountersTest {

    private static void add(AtomicInteger counter, int times) {
        // One addAndGet stands for times separate increments.
        counter.addAndGet(times);
    }

    /**
     * Adds each id to the collection; how repeats count is up to the collection the counter uses.
     */
    private static void addIds(Collection<Long> ids, long... values) {
        for (long value : values) {
            ids.add(value);
        }
    }

    @Test
    public void snapshotPutsEveryCountInItsOwnPlace() {
        ProgressCounters counters = new ProgressCounters();
        add(counters.channelsAdded, 1);
        add(counters.channelsUpdated, 2);
        add(counters.channelsUnchanged, 3);
        add(counters.channelsRemoved, 4);
        add(counters.channelsUnsupported, 5);
        add(counters.channelsInvalid, 6);
        add(counters.channelsWithCatchup, 7);
        // Logos are counted by id: the same logo twice counts once.
        addIds(counters.logosAdded, 1, 2, 3, 4, 5, 6, 7, 8, 1);
        addIds(counters.logosUpdated, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        addIds(counters.logosUnchanged, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        add(counters.logosIgnored, 11);
        addIds(counters.logosRemoved, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        addIds(counters.logosErrors, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        // Programs are counted per channel id; channels 1 to 3 have programs.
        counters.programsAdded.add(1L, 14);
        // Counts for one kind add up across channels: 10 on channel 1 plus 5 on channel 2 give
        // programsUpdated 15.
        counters.programsUpdated.add(1L, 10);
        counters.programsUpdated.add(2L, 5);
        // Channel 3 appears only here. With channels 1 and 2 above, channels-with-programs is
        // expected to be 3.
        counters.programsUnchanged.add(3L, 16);
        add(counters.programsRemoved, 17);
        add(counters.recordingsRemoved, 18);
        add(counters.previewsRemoved, 19);
        counters.lastChannel = "One TV";

        InstallationProgress progress = counters.snapshot();
        assertEquals("One TV", progress.getLastChannelProcessed());
        ChannelStats stats = progress.getStats();
        // Values 1 to 19 follow the getter order below; the final 3 is the number of channels with
        // programs.
        int[] expected = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 3};
        int[] actual = {stats.channelsAdded(), stats.channelsUpdated(), stats.channelsUnchanged(),
                stats.channelsRemoved(), stats.channelsUnsupported(), stats.channelsInvalid(),
                stats.channelsWithCatchup(), stats.logoAdded(), stats.logoUpdated(), stats.logoUnchanged(),
                stats.logoIgnored(), stats.logoRemoved(), stats.logoErrors(), stats.programsAdded(),
                stats.programsUpdated(), stats.programsUnchanged(), stats.programsRemoved(),
                stats.recordingsRemoved(), stats.previewsRemoved(), stats.channelsHavePrograms()};
        // Comparing as strings prints both full lists in a single failure message.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }
}
