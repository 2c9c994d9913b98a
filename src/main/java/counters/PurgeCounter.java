package counters;

/**
 * The number of recordings one purge removed.
 */
public final class PurgeCounter {

    public int removed;

    @Override
    public String toString() {
        return "PurgeCounter{removed=" + removed + "}";
    }
}
