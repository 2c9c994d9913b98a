/*
 * Time-shift seek event holding only a required type label. The label is exposed as getTitle, and
 * the event is compared with any TitleSource by that title.
 */
package app.events;

public final class TimeShiftSeekTo extends TitleSource {

    /**
     * A null label throws NullPointerException, so type is never null and equals and hashCode use
     * it directly.
     */
    public TimeShiftSeekTo(String label) {
        if (label == null) {
            throw new NullPointerException("Null type");
        }
        this.type = label;
    }

    @Override
    public final String getTitle() {
        return type;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof TitleSource) {
            TitleSource that = (TitleSource) other;
            return this.type.equals(that.getTitle());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= this.type.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "TimeShiftSeekTo{"
            + "type=" + this.type
            + "}";
    }

    public final String type;
}
