package app.tvplayer;

/**
 * Player event callbacks; only onSelectTrack returns a result, which list dispatchers combine by
 * logical or.
 */
public interface PlayerEventListener {

    boolean onSelectTrack(int type, String trackId);

    void onVideoUnavailable(int reason);

    void onVideoAvailable();

    void onSetStreamVolume(float volume);

    void onSetCaptionEnabled(boolean enabled);
}
