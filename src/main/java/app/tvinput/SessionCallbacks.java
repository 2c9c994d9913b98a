/*
 * Adapts the system's TvInputService.Session callbacks onto one BaseTvSession and keeps no state
 * besides that reference. Most callbacks hand their arguments to a single session method and
 * return its result unchanged. A tune is offered to the session's tune filters in order. Volume
 * changes go to every session listener, and content unblocking goes to every player listener. The
 * time-shift calls map onto the session's play, pause, resume, seek, playback-params and position
 * methods.
 */
package app.tvinput;

import android.content.Context;
import android.media.PlaybackParams;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.view.Surface;
import android.view.View;

import app.tvplayer.ContentUnblockListener;
import app.tvplayer.UriFilter;
import sessions.SessionPlayer;

/**
 * The session object handed to the system. It forwards every system call to the session: a tune
 * goes to the session's tuner, everything else to the session's own methods.
 */
public final class SessionCallbacks extends TvInputService.Session {

    public final BaseTvSession session;

    /**
     * The context goes to the system Session base class; the session must not be null, since every
     * callback dereferences it.
     */
    public SessionCallbacks(Context context, BaseTvSession session) {
        super(context);
        this.session = session;
    }

    @Override
    public boolean onTune(Uri channelUri) {
        // Filters are asked in list order, and the first one that accepts the URI ends the loop,
        // so later filters never see it; with no filters, or none accepting, the tune reports
        // false to the system.
        for (UriFilter filter : session.tuneFilters) {
            if (filter.accept(channelUri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSetSurface(Surface surface) {
        return session.setSurface(surface);
    }

    @Override
    public void onSetStreamVolume(float volume) {
        // Every session listener is told the volume; the session itself, one of them, sets it on
        // its player.
        for (Object listener : session.sessionListeners) {
            ((SessionPlayer) listener).onVolume(volume);
        }
    }

    @Override
    public void onSetCaptionEnabled(boolean enabled) {
        session.setCaptionsEnabled(enabled);
    }

    @Override
    public boolean onSelectTrack(int type, String trackId) {
        return session.selectTrack(type, trackId);
    }

    @Override
    public void onUnblockContent(TvContentRating unblockedRating) {
        // Each player listener gets the unblocked rating in list order; since the calls return
        // nothing, no listener can stop the others from being told.
        for (ContentUnblockListener listener : session.playerListeners) {
            listener.onUnblockContent(unblockedRating);
        }
    }

    @Override
    public void onRelease() {
        session.release();
    }

    @Override
    public View onCreateOverlayView() {
        return session.createOverlayView();
    }

    @Override
    public void onOverlayViewSizeChanged(int width, int height) {
        session.onOverlaySizeChanged(width, height);
    }

    @Override
    public void onSurfaceChanged(int format, int width, int height) {
        session.onSurfaceChanged(format, width, height);
    }

    @Override
    public void onTimeShiftPlay(Uri recordedProgramUri) {
        session.timeShiftPlay(recordedProgramUri);
    }

    @Override
    public void onTimeShiftPause() {
        session.pause();
    }

    @Override
    public void onTimeShiftResume() {
        session.resume();
    }

    @Override
    public void onTimeShiftSeekTo(long timeMs) {
        session.seekTo(timeMs);
    }

    @Override
    public void onTimeShiftSetPlaybackParams(PlaybackParams params) {
        session.setPlaybackParams(params);
    }

    @Override
    public long onTimeShiftGetStartPosition() {
        return session.getStartPosition();
    }

    @Override
    public long onTimeShiftGetCurrentPosition() {
        return session.getCurrentPosition();
    }
}
