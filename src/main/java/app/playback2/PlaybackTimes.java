package app.playback2;

/**
 * Playback times; the default has every value unset.
 * @see PlayerPosition
 */
public abstract class PlaybackTimes {

  /**
   * All four times start at Long.MIN_VALUE + 1, the same unset value PlayerStateListener publishes
   * for positions.
   */
  public static final PlayerPosition DEFAULT =
      new PlayerPosition(
      -9223372036854775807L, -9223372036854775807L, -9223372036854775807L,
      -9223372036854775807L);

  public abstract long getDurationMs();

  public abstract long getStartTimeMs();

  public abstract long getEndTimeMs();

  public abstract long getBufferedPositionMs();
}
