/*
 * Immutable holder of a title that is equal to any AutoValueRecent with an equal title and is
 * hashed from that title alone.
 */
package app.epg;

/**
 * Represents unpacked entry of 'pdt' file.
 */
public final class PdtChunk extends AutoValueRecent {

    public final String title;

    public PdtChunk(String title) {
        // The title is stored as given, and equals and hashCode call methods on it, so callers
        // pass a non-null title.
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof AutoValueRecent) {
            AutoValueRecent that = (AutoValueRecent) o;
            return this.title.equals(that.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= title.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "PdtChunk{"
                + "title=" + title
                + "}";
    }
}
