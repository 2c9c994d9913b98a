package sorting;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.util.Comparator;

/**
 * Orders (channel id, latest time) entries from the oldest to the most recent time, so the most
 * recent channels come last.
 */
public final class RecencyComparator implements Comparator<Object> {

    @Override
    public int compare(Object a, Object b) {
        return Long.compare(((Long2LongMap.Entry) a).getLongValue(), ((Long2LongMap.Entry) b).getLongValue());
    }
}
