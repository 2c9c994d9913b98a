package tvinput;

import android.media.PlaybackParams;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.view.Surface;
import android.view.View;

import app.session.SessionError;
import app.tvinput.ChannelTuner;
import app.tvplayer.ContentUnblockListener;
import binding.TimeShiftListener;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;

import com.google.common.base.Preconditions;
import com.jakewharton.rxrelay3.PublishRelay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * Base of a TV input session. It holds the service, the tuner and the listener lists, and owns
 * {@link #tvSession}, the object handed to the system, which forwards every system call to this
 * session.
 */
public abstract class BaseTvSession {

    /** Cleared when the session is released. */
    public IptvTvInputService service;
    public final ChannelTuner channelTuner;
    public final PublishRelay<SessionError> eventBus;
    public final Logger logger;

    public final CopyOnWriteArrayList<Object> sessionListeners = new CopyOnWriteArrayList<>();
    /** Told when the user unblocks rated content. */
    public final CopyOnWriteArrayList<ContentUnblockListener> playerListeners = new CopyOnWriteArrayList<>();
    /** Told when the time-shift controller changes. */
    public final CopyOnWriteArrayList<TimeShiftListener> playbackListeners = new CopyOnWriteArrayList<>();

    public final TvInputService.Session tvSession;

    public BaseTvSession(
            IptvTvInputService service,
            ChannelTuner channelTuner,
            PublishRelay<SessionError> eventBus,
            Logger logger) {
        this.service = service;
        this.channelTuner = channelTuner;
        this.eventBus = eventBus;
        this.logger = logger;
        this.tvSession = new Forwarder(service, this);
    }

    /** Adds a listener to one of the lists; the same listener may not be added twice. */
    public static <T> void addListener(T listener, List<T> listeners) {
        Preconditions.checkArgument(!listeners.contains(listener), "Already listening: %s", listener);
        listeners.add(listener);
    }

    /** Removes a listener that was added before. */
    public static <T> void removeListener(T listener, List<T> listeners) {
        Preconditions.checkArgument(listeners.remove(listener), "Not listening: %s", listener);
    }

    public final void addTimeShiftListener(TimeShiftListener listener) {
        addListener(listener, playbackListeners);
    }

    /** The service, or null once the session is released. */
    public final IptvTvInputService getService() {
        return service;
    }

    /** The service of a live session. */
    public final IptvTvInputService service() {
        return Preconditions.checkNotNull(service, "Session was released");
    }

    public abstract boolean setSurface(Surface surface);

    public abstract void setVolume(float volume);

    public abstract void setCaptionsEnabled(boolean enabled);

    public abstract boolean selectTrack(int trackType, String trackId);

    public abstract void release();

    public abstract View createOverlayView();

    public abstract void onOverlaySizeChanged(int width, int height);

    public abstract void timeShiftPlay(Uri tuneUri);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(long positionMs);

    public abstract void setPlaybackParams(PlaybackParams params);

    public abstract long getStartPosition();

    public abstract long getCurrentPosition();

    /** The session object the system talks to. */
    public static final class Forwarder extends TvInputService.Session {

        public final BaseTvSession session;

        public Forwarder(IptvTvInputService service, BaseTvSession session) {
            super(service);
            this.session = session;
        }

        @Override
        public boolean onTune(Uri channelUri) {
            return session.channelTuner.accept(channelUri);
        }

        @Override
        public boolean onSetSurface(Surface surface) {
            return session.setSurface(surface);
        }

        @Override
        public void onSetStreamVolume(float volume) {
            session.setVolume(volume);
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
}
