package app.playlist;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of the playlist downloads of an installation.
 */
public final class PlaylistLog {

    public static final Logger logger = LoggerFactory.getLogger("Playlist");

    private PlaylistLog() {
    }
}
