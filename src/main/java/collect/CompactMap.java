package collect;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * An int-keyed map that is filled once through {@link #insert}.
 */
public final class CompactMap<V> extends Int2ObjectOpenHashMap<V> {

    public CompactMap(int expectedSize) {
        super(expectedSize);
    }

    public void insert(int key, V value) {
        put(key, value);
    }
}
