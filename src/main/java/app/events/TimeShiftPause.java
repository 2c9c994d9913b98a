/*
 * Time-shift pause event holding a required type label and a long position. It is compared with
 * any ProgressInfo by label and progress.
 */
package app.events;

public final class TimeShiftPause extends ProgressInfo {

    public TimeShiftPause(String type, long pos) {
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        this.currentPos = pos;
    }

    @Override
    public final long getProgress() {
        return currentPos;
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
        if (other instanceof ProgressInfo) {
            ProgressInfo that = (ProgressInfo) other;
            String thatType = that.getLabel();
            return type.equals(thatType)
                && currentPos == that.getProgress();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        // Folds the long into an int as Long.hashCode does, by xoring the high 32 bits into the
        // low ones. For example, position 4294967297 gives 1 xor 4294967297, whose low 32 bits are
        // 0.
        h ^= (int) ((currentPos >>> 32) ^ currentPos);
        return h;
    }

    @Override
    public final String toString() {
        return "TimeShiftPause{"
            + "type=" + type + ", "
            + "currentPos=" + currentPos
            + "}";
    }

    public final String type;
    public final long currentPos;
}
