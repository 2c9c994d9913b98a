package app.playback2;

/**
 * Timeline window state; the default has unset times and every flag false.
 * @see WindowInfo
 */
public abstract class PlaybackStatus {

  public abstract long getPositionMs();

  public abstract long getBufferedDurationMs();

  public abstract boolean isPlaying();

  public abstract boolean isLoadingMedia();

  public abstract boolean isBuffering();

  /**
   * Both times start at Long.MIN_VALUE + 1, the unset value, and all three flags are false.
   */
  public static final WindowInfo DEFAULT =
      new WindowInfo(-9223372036854775807L, -9223372036854775807L, false, false, false);
}
