/*
 * Supplies the current playback position and total duration as longs.
 */
package app.tvplayer;

public interface TimeSource {

    long getPosition();

    long getDuration();
}
