/*
 * Immutable program entry holding a non-null title and a start time. Equality and hashing use both
 * fields, and equals accepts any ProgramEntry subclass that has the same title and start time.
 */
package app.epg;

public final class JtvProgram extends ProgramEntry {

    /**
     * Program start time in milliseconds.
     */
    private final long startTimeMs;

    private final String title;

    public JtvProgram(String title, long startTimeMs) {
        // Rejecting null here keeps equals and hashCode free of null checks on title.
        if (title == null) {
            throw new NullPointerException("Null title");
        }
        this.title = title;
        this.startTimeMs = startTimeMs;
    }

    @Override
    public long getStartTimeMs() {
        return startTimeMs;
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
        if (o instanceof ProgramEntry) {
            ProgramEntry that = (ProgramEntry) o;
            return this.title.equals(that.getTitle())
                    && this.startTimeMs == that.getStartTimeMs();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= title.hashCode();
        h$ *= 1000003;
        // Folds the 64-bit start time into 32 bits by XORing its high and low halves, as
        // Long.hashCode does; for example, 0x1_00000001 folds to 0.
        h$ ^= (int) ((startTimeMs >>> 32) ^ startTimeMs);
        return h$;
    }

    @Override
    public String toString() {
        return "JtvProgram{"
                + "title=" + title
                + ", startTimeMs=" + startTimeMs
                + "}";
    }
}
