package primitives;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

/**
 * A map from long keys to int values; get returns {@link #defaultValue} for a key that was never
 * put.
 */
public final class LongIntMap {

    public int defaultValue;

    private final Long2IntOpenHashMap map;

    public LongIntMap(int expectedSize) {
        map = new Long2IntOpenHashMap(expectedSize);
    }

    public int get(long key) {
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public void put(int value, long key) {
        map.put(key, value);
    }
}
