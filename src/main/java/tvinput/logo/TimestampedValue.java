/*
 * Pairs an int value with a millisecond timestamp; the constructor takes the value first.
 */
package tvinput.logo;

public final class TimestampedValue {

    public final long timeMillis;
    public final int value;

    public TimestampedValue(int value, long timeMillis) {
        this.timeMillis = timeMillis;
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
