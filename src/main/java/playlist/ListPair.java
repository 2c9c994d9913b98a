/*
 * Pairs two immutable lists as one value that compares and hashes by both lists, in order.
 */
package playlist;

import com.google.common.collect.ImmutableList;

/**
 * Two lists kept together.
 */
public final class ListPair {

    public final ImmutableList first;
    public final ImmutableList second;

    public ListPair(ImmutableList first, ImmutableList second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ListPair)) {
            return false;
        }
        ListPair that = (ListPair) o;
        // Order matters: a pair holding lists A and B differs from one holding B and A unless the
        // lists are themselves equal.
        return first.equals(that.first) && second.equals(that.second);
    }

    @Override
    public int hashCode() {
        // Combines as 31 times the first hash plus the second, e.g. hashes 1 and 2 give 33.
        return first.hashCode() * 31 + second.hashCode();
    }

    @Override
    public String toString() {
        return "ListPair{first=" + first + ", second=" + second + "}";
    }
}
