package app.tvplayer;

/**
 * A session that holds a player and its recording state.
 */
public interface PlayerHolder {
}
