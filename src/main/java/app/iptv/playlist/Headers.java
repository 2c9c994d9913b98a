package app.iptv.playlist;

import checks.Assertions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Name/value pairs kept in one alternating array.
 */
public final class Headers {
    /**
     * Built from no arguments, so it holds a zero-length array and toString gives "".
     */
    public static final Headers EMPTY = of();

    /**
     * Returns headers for the alternating header names and values. There must be an even number of
     * arguments, and they must alternate between header names and values.
     */
    public static Headers of(String... namesAndValues) {
        // An odd count fails here, before the loop, so namesAndValues[i + 1] always stays in
        // range.
        Assertions.check("Expected alternating header names and values", namesAndValues.length % 2 == 0);

        // Reject null names and values.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = namesAndValues[i];
            String value = namesAndValues[i + 1];
            if (name == null) throw new NullPointerException("name == null");
            if (value == null) throw new NullPointerException(
                    String.format("value for name [%s] == null", name));
        }

        // Stores a copy, so later writes to the caller's array do not change these headers.
        return new Headers((String[]) namesAndValues.clone());
    }

    public final String[] namesAndValues;

    /**
     * Keeps the given array itself, with no copy and no pairing or null checks. Those happen only
     * in of().
     */
    public Headers(String[] namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Headers
                && Arrays.equals(((Headers) other).namesAndValues, namesAndValues);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(namesAndValues);
    }

    /**
     * index counts pairs, not array slots. For example, pair 1 is the name at slot 2 and the value
     * at slot 3.
     */
    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    /** The number of name/value pairs. */
    public int size() {
        return namesAndValues.length / 2;
    }

    public boolean isEmpty() {
        return namesAndValues.length == 0;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        // Writes one "name: value" line per pair, each ending in a newline.
        for (int i = 0, size = namesAndValues.length/2; i < size; i++) {
            result.append(name(i)).append(": ").append(value(i)).append("\n");
        }
        return result.toString();
    }

    public Headers() {
        // Always throws, since throw null raises a NullPointerException.
        throw null;
    }

    public static final class Builder {
        public final ArrayList namesAndValues = new ArrayList<>(16);

        // Adds the headers whose names are not present yet (ignoring case).
        public final void addAll(Headers headers) {
            // Names already in the builder, ignoring case, are skipped and the existing value is
            // kept. The search also covers pairs added earlier in this call, so a name repeated in
            // headers is added only once.
            ArrayList namesAndValuesHeaders = namesAndValues;
            // Rotation is needed only when earlier pairs exist. When the builder starts empty, the
            // new pairs are already first.
            boolean wasEmpty = namesAndValuesHeaders.isEmpty();
            int added = 0;
            for (int i = 0, limit = headers.namesAndValues.length / 2; i != limit; i++) {
                String name = headers.name(i);
                // Look for an existing value with the same name, ignoring case.
                String value = null;
                for (int j = namesAndValuesHeaders.size() - 2; j >= 0; j -= 2) {
                    if (name.equalsIgnoreCase((String) namesAndValuesHeaders.get(j))) {
                        value = (String) namesAndValuesHeaders.get(j + 1);
                        break;
                    }
                }
                if (value == null) {
                    String newValue = headers.value(i);
                    if (name == null) throw new NullPointerException("name == null");
                    if (newValue == null) throw new NullPointerException(
                            String.format("value for name [%s] == null", name));
                    namesAndValuesHeaders.add(name);
                    namesAndValuesHeaders.add(newValue);
                    added++;
                }
            }
            // Move the newly added headers in front of the existing ones.
            if (!wasEmpty && added != 0) {
                // Rotating by added * 2 moves the new pairs to the front in their own order. For
                // example, [a,1] plus b=2 becomes [a,1,b,2] and then [b,2,a,1].
                Collections.rotate(namesAndValuesHeaders, added * 2);
            }
        }
    }
}
