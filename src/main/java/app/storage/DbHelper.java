package app.storage;

/**
 * Helpers for reading query results.
 */
public final class DbHelper {

    private DbHelper() {
    }

    /**
     * Reads a whole cursor (passed as an Object) and returns what it built, or null when the
     * result went elsewhere.
     */
    public interface CursorHandler {
        Object apply(Object cursor);
    }

    /**
     * Two strings read from one row.
     */
    public static final class StringPair {

        public final String first;
        public final String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof StringPair)) {
                return false;
            }
            StringPair that = (StringPair) o;
            return (first == null ? that.first == null : first.equals(that.first))
                    && (second == null ? that.second == null : second.equals(that.second));
        }

        @Override
        public int hashCode() {
            return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
        }

        @Override
        public String toString() {
            return "(" + first + ", " + second + ")";
        }
    }
}
