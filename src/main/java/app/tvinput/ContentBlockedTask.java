package app.tvinput;

import app.task.TaskRunnable;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;

/**
 * Run by a session's ContentRatingChecker when the content gets blocked, before the system is
 * told: the session's player is released, so nothing of the blocked content plays.
 */
public final class ContentBlockedTask implements TaskRunnable {

    public final SessionPlayerMixin session;

    public ContentBlockedTask(SessionPlayerMixin session) {
        this.session = session;
    }

    @Override
    public final void run() {
        session.logger.debug("Content is blocked. Release the player.");
        session.releasePlayerController(false);
    }
}
