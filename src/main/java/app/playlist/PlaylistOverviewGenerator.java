/*
 * Holds a logger and a mutable Accumulator whose fields mirror PlaylistOverview: builders for the
 * catchup set and the group multiset, lists for the two display-number previews, and plain
 * counters and flags.
 */
package app.playlist;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlaylistOverviewGenerator {

    public static final Logger LOG = LoggerFactory.getLogger("PlaylistOverviewGenerator");

    public static final class Accumulator {
        public final ImmutableSet.Builder<String> catchups = ImmutableSet.builder();
        /**
         * 5 is only the initial capacity. Nothing here stops the lists from growing past it.
         */
        public final ArrayList<String> displayNumbersFromTagPreview = new ArrayList<>(5);
        public final ArrayList<String> displayNumbersFromDurationPreview = new ArrayList<>(5);
        public final ImmutableMultiset.Builder<String> groups = ImmutableMultiset.builder();

        public int channelsCount = 0;
        public int logoCount = 0;
        public boolean hasUdp = false;
        public boolean hasRtp = false;
        public boolean hasTimeShift = false;
        /**
         * Starts at -1, unlike the other counters, which start at 0.
         */
        public int catchupDaysMax = -1;
        public boolean hasCache = false;
    }
}
