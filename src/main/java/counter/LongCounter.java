package counter;

/**
 * A counter that can be advanced.
 */
public interface LongCounter {

    void add(long n);
}
