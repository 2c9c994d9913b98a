/*
 * Time-shift speed event holding a required type label and a float rate, exposed as getLabel and
 * getLevel. It is compared with any LevelInfo.
 */
package app.events;

public final class TimeShiftSpeed extends LevelInfo {

    public TimeShiftSpeed(String label, float rate) {
        if (label == null) {
            throw new NullPointerException("Null type");
        }
        this.type = label;
        this.speed = rate;
    }

    @Override
    public final float getLevel() {
        return speed;
    }

    @Override
    public final String getLabel() {
        return type;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof LevelInfo) {
            LevelInfo that = (LevelInfo) other;
            String thatType = that.getLabel();
            // Speeds are compared by their bit patterns from Float.floatToIntBits, so NaN equals
            // NaN and 0.0f differs from -0.0f, unlike ==. hashCode uses the same bits, so the two
            // methods agree.
            return this.type.equals(thatType)
                && Float.floatToIntBits(this.speed) ==
                   Float.floatToIntBits(that.getLevel());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= this.type.hashCode();
        h *= 1000003;
        h ^= Float.floatToIntBits(this.speed);
        return h;
    }

    @Override
    public final String toString() {
        return "TimeShiftSpeed{"
            + "type=" + this.type + ", "
            + "speed=" + this.speed
            + "}";
    }

    public final String type;
    public final float speed;
}
