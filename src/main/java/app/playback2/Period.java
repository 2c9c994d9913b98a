/*
 * Abstract duration and window-position pair; DEFAULT_PERIOD has duration Long.MIN_VALUE + 1 and
 * position 0.
 */
package app.playback2;

public abstract class Period {
    public static final PeriodInfo DEFAULT_PERIOD = new PeriodInfo(-9223372036854775807L, 0);

    public abstract long getDuration();
    public abstract long getPositionInWindow();
}
