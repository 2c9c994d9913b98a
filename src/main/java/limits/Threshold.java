/*
 * Wraps a millisecond limit as a value whose equality and hash depend only on that number.
 */
package limits;

/**
 * A distance limit in milliseconds.
 */
public final class Threshold {

    public final long value;

    public Threshold(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Threshold && ((Threshold) o).value == value);
    }

    @Override
    public int hashCode() {
        // Equal values always give equal hashes.
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return "Threshold{value=" + value + "}";
    }
}
