/*
 * Holds two values, either of which may be null, readable as fields or through the BasePair
 * accessors, with equality and hashing based on both values.
 */
package tuples;

import java.util.Objects;

/**
 * A pair of two values, either of which may be null; equal when both values are equal.
 */
public final class Pair<A, B> extends BasePair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public A first() {
        return first;
    }

    @Override
    public B second() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Subclasses of BasePair that are not Pair never compare equal here.
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> that = (Pair<?, ?>) obj;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        // A null part hashes as 0, so (null, null) hashes to 0; first is weighted by 31, so (1, 2)
        // and (2, 1) give 33 and 63.
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "Pair{" + first + ", " + second + "}";
    }
}
