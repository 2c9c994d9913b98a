package media;

/**
 * An item with a key and a version; of two items with the same key, the one with the lower version
 * is preferred.
 */
public interface VersionedItem {

    Key getKey();

    int getVersion();

    /** The identity of an item. */
    interface Key {

        long getId();
    }
}
