/*
 * Immutable Catchup value holding two ints and a label, with width returned as getType, height as
 * getDays and label as getSource.
 */
package app.tvcontent;

public final class DimensionsValue extends Catchup {

    public final int width;
    public final int height;
    public final String label;

    public DimensionsValue(
            int width,
            int height,
            String label) {

        this.width = width;
        this.height = height;
        this.label = label;
    }

    @Override
    public int getType() {
        return width;
    }

    @Override
    public int getDays() {
        return height;
    }

    @Override
    public String getSource() {
        return label;
    }

    /**
     * Equal to any Catchup whose type, days and source match these three fields; label is compared
     * null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof Catchup) {
            Catchup that = (Catchup) o;
            return (this.width == that.getType())
                    && (this.height == that.getDays())
                    && (this.label == null ? that.getSource() == null : this.label.equals(that.getSource()));
        }

        return false;
    }

    /**
     * Uses the same multiply-by-1000003 and XOR scheme for each field, with a null label adding 0.
     */
    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= width;
        h$ *= 1000003;
        h$ ^= height;
        h$ *= 1000003;
        h$ ^= (label == null) ? 0 : label.hashCode();
        return h$;
    }
}
