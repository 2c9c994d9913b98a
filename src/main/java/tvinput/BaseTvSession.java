package tvinput;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.Surface;
import android.view.View;

import app.callback.Stoppable;
import app.tvplayer.ContentUnblockListener;
import binding.PlayerBindingHost;
import binding.TimeShiftHost;
import app.tvplayer.PlaybackControl;
import app.tvplayer.TuneListenerRegistry;
import app.tvplayer.UriFilter;
import binding.TimeShiftListener;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

/**
 * Root of a TV input session: a context over the service that holds the listener lists and
 * declares what the system asks of a session (see app.tvinput.SessionCallbacks, which forwards
 * every system call here).
 */
public abstract class BaseTvSession extends ContextWrapper implements PlayerBindingHost, TimeShiftHost, PlaybackControl,
        TuneListenerRegistry, Stoppable {

    /** Cleared when the session is released. */
    public IptvTvInputService service;
    public final Logger logger;
    /** The same logger, under the name the overlay code reads. */
    public final Logger log;

    public final CopyOnWriteArrayList<Object> sessionListeners = new CopyOnWriteArrayList<>();
    /** Told when the user unblocks rated content. */
    public final CopyOnWriteArrayList<ContentUnblockListener> playerListeners = new CopyOnWriteArrayList<>();
    /** Told when the time-shift controller changes. */
    public final CopyOnWriteArrayList<TimeShiftListener> playbackListeners = new CopyOnWriteArrayList<>();
    /** Asked in turn to handle a tune until one accepts it (the session's channel tuner). */
    public final CopyOnWriteArrayList<UriFilter> tuneFilters = new CopyOnWriteArrayList<>();

    /** context is the service the session was created by. */
    public BaseTvSession(Context context, Logger logger) {
        super(context);
        this.service = (IptvTvInputService) context;
        this.logger = logger;
        this.log = logger;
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

    @Override
    public final void addFilter(UriFilter filter) {
        addListener(filter, tuneFilters);
    }

    @Override
    public final void removeFilter(UriFilter filter) {
        removeListener(filter, tuneFilters);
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

    /** The service as a context, or null once the session is released. */
    public final Context getContext() {
        return service;
    }

    public abstract boolean setSurface(Surface surface);

    public abstract void setVolume(float volume);

    public abstract void setCaptionsEnabled(boolean enabled);

    public abstract boolean selectTrack(int trackType, String trackId);

    public abstract void release();

    /** The service stops the sessions still open when it is destroyed. */
    @Override
    public final void stop() {
        logger.debug("TIS is dying. Force release session.");
        release();
    }

    public abstract View createOverlayView();

    public abstract void onOverlaySizeChanged(int width, int height);

    /** The surface given by setSurface changed its format or size. */
    public abstract void onSurfaceChanged(int format, int width, int height);

    public abstract void timeShiftPlay(Uri tuneUri);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(long positionMs);

    public abstract void setPlaybackParams(PlaybackParams params);

    public abstract long getStartPosition();

    public abstract long getCurrentPosition();
}
