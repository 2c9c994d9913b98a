/*
 * Bridges the platform's recording-session callbacks to this app's tune filters and recording
 * listeners. At construction the session builds a RecordingMixin, which is the
 * TvInputService.RecordingSession object the platform calls. The mixin sends onTune to a traced,
 * logging wrapper around a CompositeUriFilter over the filter list. It sends start and stop
 * recording to a logging wrapper around a dispatcher over the listener list. It sends onRelease to
 * a handler built with this session as its RecordingCallbacks target.
 */
package app.tvinput;

import android.content.Context;
import android.media.tv.TvInputService;
import android.net.Uri;

import app.actions.CallbackAction;
import app.tvplayer.ByteBufferList;
import app.tvplayer.CompositeUriFilter;
import app.tvplayer.LoggingRecordingListener;
import app.tvplayer.LoggingUriFilter;
import app.tvplayer.RecordingCallbacks;
import app.tvplayer.RecordingListener;
import app.tvplayer.RecordingListenerDispatcher;
import app.tvplayer.PlayerHolder;
import app.tvplayer.TracedUriFilter;
import app.tvplayer.TuneListenerRegistry;
import app.tvplayer.UriFilter;
import by.rennelor.soltedor.R;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;

public abstract class BaseRecordingSession implements PlayerHolder, TuneListenerRegistry, RecordingCallbacks {

    public final Logger logger;
    public final RecordingMixin mixin;
    /**
     * Copy-on-write lists give each iterator a snapshot, so adding or removing entries while the
     * lists are being iterated does not throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<UriFilter> listeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<RecordingListener> recordingListeners = new CopyOnWriteArrayList<>();

    public BaseRecordingSession(Context context, Logger logger) {
        this.logger = logger;

        // The session itself is handed over as the RecordingCallbacks target of the release
        // handler, so the platform's onRelease ends up calling back into this object.
        mixin = new RecordingMixin(
            context,
            logger,
            this,
            new CompositeUriFilter(listeners),
            new RecordingListenerDispatcher(recordingListeners, 0));
    }

    @Override
    final public void addFilter(UriFilter filter) {
        // Both filter methods are final and delegate to the shared helpers of BaseTvSession,
        // acting on the same list object the mixin's composite filter was built from.
        BaseTvSession.addListener(filter, listeners);
    }

    @Override
    final public void removeFilter(UriFilter filter) {
        BaseTvSession.removeListener(filter, listeners);
    }

    public static final class RecordingMixin extends TvInputService.RecordingSession {

        public final TracedUriFilter tuneHandler;
        public final RecordingListenerDispatcher recordingHandler;
        public final ByteBufferList releaseHandler;

        public RecordingMixin(Context context,
                              Logger logger,
                              RecordingCallbacks recCallbacks,
                              CompositeUriFilter tuneCallbacks,
                              RecordingListenerDispatcher recListener) {
            super(context);

            this.releaseHandler = new ByteBufferList(R.string.fb_perf_session_rec_on_release,
                new CallbackAction(logger, recCallbacks, 4), 0);

            this.tuneHandler = new TracedUriFilter(R.string.fb_perf_session_rec_on_tune,
                new LoggingUriFilter(logger, tuneCallbacks));

            // The dispatcher passed in from the outer session is wrapped again, first in a logging
            // listener and then in a second dispatcher, before the platform's start and stop calls
            // reach it.
            this.recordingHandler = new RecordingListenerDispatcher(new LoggingRecordingListener(logger, recListener), 1);
        }

        @Override
        public final void onRelease() {
            releaseHandler.close();
        }

        @Override
        public final void onStartRecording(Uri tuneUri) {
            recordingHandler.onStartRecording2(tuneUri);
        }

        @Override
        public final void onStopRecording() {
            recordingHandler.onStopRecording2();
        }

        @Override
        public final void onTune(Uri tuneUri) {
            tuneHandler.accept(tuneUri);
        }
    }
}
