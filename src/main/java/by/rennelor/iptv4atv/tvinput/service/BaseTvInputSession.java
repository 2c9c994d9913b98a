/*
 * Base for a TV input session that plays a channel URI through a player. onTune looks up the
 * channel first in mChannelCache and then in the channel database, and each distinct channel
 * result stops the current player and starts a new one on the main thread. Most callbacks cast
 * this to PlayerTvInputSession and work directly on its player controller, overlay layout, debug
 * overlay and statistics tracker, so every concrete session must be that subclass. Surface, volume
 * and caption choices are kept in fields so that a player built later by startPlayback picks them
 * up. Parental controls are checked before playback starts. onRelease tears everything down once
 * and sets mService to null, which the tune and overlay paths check.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import by.rennelor.iptv4atv.R;

import c.e.h_2;
import c.z.q4;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SubtitleView;

import core.lib.analytics.Analytics;
import core.lib.analytics.events.SessionStatsEvent;
import core.lib.perf.Performance;
import core.lib.perf.TraceCallback;
import core.lib.perf.TraceListener;
import core.lib.rx.RxTracing;
import core.lib.services.AppServices;
import core.lib.tv.input.data.channels.Channel;
import core.lib.tv.input.data.channels.ChannelContent;
import core.lib.tv.input.data.channels.ChannelEntry;
import core.lib.tv.input.data.channels.ChannelQueries;
import core.lib.tv.input.data.channels.Program;
import core.lib.tv.input.session.BackgroundTasks;
import core.lib.tv.input.session.PlaybackMonitor;
import core.lib.tv.input.session.PlaybackState;
import core.lib.tv.input.session.PlayerTvInputSession;
import core.lib.tv.input.session.SessionStatsTracker;
import core.lib.tv.input.session.TrackTypes;
import core.lib.tv.input.session.TvInputServiceBase;
import core.lib.tv.input.session.VideoLayout;
import core.lib.tv.input.session.events.SessionEvent;
import core.lib.tv.input.session.overlay.DebugOverlay;
import core.lib.tv.input.session.overlay.OverlayLayout;
import core.lib.tv.input.session.overlay.VideoLayoutUpdater;
import core.lib.tv.player.PlayerController;
import core.lib.tv.player.TrackSelectionSettings;
import core.lib.tv.player.config.PlayerConfig;
import core.lib.ui.errors.ErrorNotifications;
import core.lib.utils.Checks;

import i.d.q0.b_2;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTvInputSession extends TvInputServiceBase.Session {

    /** create a session. Has to be called by derived classes. */
    public BaseTvInputSession(TvInputServiceBase service) {
        super(service);
        mService = service;
        mTvInputManager = (TvInputManager) service.getSystemService(Context.TV_INPUT_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // notifyTimeShiftStatusChanged only exists from API 23, so older devices get no
            // time-shift status at all.
            notifyTimeShiftStatusChanged(TvInputManager.TIME_SHIFT_STATUS_UNSUPPORTED);
        }

        Analytics.ensureInitialized();
        // Field initializers run after super() and before this line, so mEventSubject is already
        // built when it is handed to the error service here.
        AppServices.errors().trackEvents(mEventSubject);
    }

    /**
     * Turns a database result into a Channel for the tune stream in onTune. When field a is empty,
     * the thrown UnknownChannelException ends that stream and reaches onTuneFailed with the URI in
     * its message.
     */
    public static Channel requireChannel(Uri uri, e.i.a.b_2 optionalChannel) throws Exception {
        if (optionalChannel.a == null) {
            throw new UnknownChannelException(uri);
        }
        return (Channel) optionalChannel.a;
    }

    /**
     * Lifts a parental block. A null rating lifts whatever is blocked without remembering
     * anything. A non-null rating is added to mUnblockedRatings so checkParentalControls skips it
     * until the next startPlayback. For example, with rating R blocked, unblockRating(S) returns
     * early, while unblockRating(R) clears the block and remembers R.
     */
    public final void unblockRating(@Nullable TvContentRating rating) {

        // When nothing is currently blocked, any non-null rating passes this check and is
        // remembered.
        if (rating != null && mCurrentBlockedRating != null && !rating.equals(mCurrentBlockedRating)) {
            // only the currently blocked rating can be unblocked
            return;
        }

        mCurrentBlockedRating = null;
        if (rating != null) {
            mUnblockedRatings.add(rating);
        }

        mLogger.debug("Unblocking content");
        notifyContentAllowed();
    }

    /**
     * Called for each channel result that survives distinctUntilChanged in onTune. A DB result
     * equal to the cached channel is dropped before this point, so it is not written to the cache
     * again.
     */
    public void onChannelInfoLoaded(Uri uri, Pair<Channel, Boolean> channelAndCacheFlag)
            throws Exception {
        boolean isFromCache = channelAndCacheFlag.second;
        mLogger.debug("Got chanel info update from {}: {}", isFromCache ? "cache" : "DB", channelAndCacheFlag.first);

        if (!isFromCache) {
            // only channels loaded from DB go to the cache
            mChannelCache.a(uri, channelAndCacheFlag.first);
        }
    }

    /**
     * Runs on the main thread for each new channel emitted by the tune stream. It replaces the
     * player and restores the stored surface and volume, in that order.
     */
    public void startPlayback(Channel channel) throws Exception {
        mLogger.debug("Async tune: time for playback");
        mLogger.trace("Starting channel playback: {}", channel);

        // A new playback starts with no user-unblocked ratings, so a rating unblocked on a
        // previous channel is checked again.
        mUnblockedRatings.clear();

        PlaybackState playback = new PlaybackState(channel, null);
        mLogger.debug("Starting playback. Current player will be released and re-created");
        // Set before the parental check because checkParentalControls reads its ratings from
        // mCurrentPlaybackState.
        mCurrentPlaybackState = playback;

        // When content is blocked, checkParentalControls has already released the player and sent
        // notifyContentBlocked. Here the video is also marked unavailable and no player is built.
        if (mTvInputManager.isParentalControlsEnabled() && !checkParentalControls()) {
            mLogger.debug("Do not start playback: content is blocked");
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
            return;
        }

        // Surface and volume are read into locals before releasePlayer so the new controller gets
        // the values the framework last set.
        Surface surface = mSurface;
        float streamVolume = mStreamVolume;
        PlayerTvInputSession session = (PlayerTvInputSession) this;
        session.releasePlayer();
        // The checks below require releasePlayer to have cleared the controller and playback
        // monitor. A second controller would otherwise stay alive unreleased.
        Checks.checkState(!session.mReleased);
        Checks.checkState(session.mPlayerController == null);
        (session.mPlayerController = new PlayerController(session.mService, session.mPlayerConfig,
                !session.mSubtitlesEnabled)).mListeners.add(session);
        session.mPlayerController.setSurface(surface);
        // -1 is the initial value of mStreamVolume, which means onSetStreamVolume has not been
        // called yet, so the player keeps its default volume. A volume of 0.5f would be stored in
        // the controller and also applied to the ExoPlayer if that already exists.
        if (streamVolume != -1.0f) {
            PlayerController playerController = session.mPlayerController;
            playerController.mVolume = streamVolume;
            SimpleExoPlayer player = playerController.mPlayer;
            if (player != null) {
                player.setVolume(streamVolume);
            }
        }
        // A debug overlay made before this player still points at the released controller, so it
        // is pointed at the new one.
        DebugOverlay debugOverlay = session.mDebugOverlay;
        if (debugOverlay != null) {
            debugOverlay.mDebugInfo.setPlayerController(session.mPlayerController);
        }
        // The monitor gets the debug flag only when an overlay layout exists and the player
        // config's debug level is nonzero.
        Checks.checkState(session.mPlaybackMonitor == null);
        (session.mPlaybackMonitor = new PlaybackMonitor(session.mPlayerController,
                session.mOverlayLayout != null && ((PlayerConfig) session.mPlayerConfig).mDebugLevel != 0))
                .mListener = session;

        // The stream URI and options come from the channel entry. When prepare throws, the
        // half-built player is released and the failure is reported, so no controller is left
        // behind after an error.
        try {
            session.mPlayerController.prepare(((ChannelEntry) playback.mChannel).mStreamUri,
                    ((ChannelEntry) playback.mChannel).mStreamOptions);
        } catch (Exception ex) {
            session.mLogger.error("Failed to prepare player controller\n", ex);
            session.releasePlayer();
            session.notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
            session.reportPlaybackError(ex, null);
            notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
        }
    }

    /**
     * Error handler of the tune stream. It covers a missing channel, the 10-second DB timeout and
     * other failures, and marks the video unavailable in every case.
     */
    public void onTuneFailed(Uri channelUri, Throwable throwable) throws Exception {

        final long dbId = ContentUris.parseId(channelUri);
        notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
        // A cancellation is expected during lifecycle changes, so it is only logged and neither
        // reported nor shown to the user.
        if (throwable instanceof CancellationException) {
            mLogger.debug("Async tune was cancelled due lifecycle");
        } else {
            // After onRelease mService is null, so the error is still reported but no notification
            // is shown, since there is no service context to show it with.
            if (mService != null) {
                mLogger.error("Error with async tune for channel: {}\n", dbId, throwable);
                AppServices.errors().report(throwable);
                TvInputServiceBase service = mService;
                ErrorNotifications.show(service, q4.a(service, throwable, dbId));
            } else {
                AppServices.errors().report(throwable);
            }
        }
    }

    /**
     * Failure raised by requireChannel when the database has no row for the tuned URI.
     */
    public static final class UnknownChannelException extends Exception {

        public UnknownChannelException(Uri channelUri) {
            super("Unable to find DB entry: " + channelUri.toString());
        }
    }

    /**
     * Holds the tune subscription. It is cleared on each onTune and on onRelease, so a previous
     * tune's stream cannot start playback.
     */
    public final CompositeDisposable mDisposable = new CompositeDisposable();
    @Nullable
    public TvInputServiceBase mService;
    public Uri mCurrentChannelUri;
    @Nullable
    public PlaybackState mCurrentPlaybackState;

    /**
     * Filled only with channels loaded from the database, and read by loadFromCache at tune time.
     */
    public h_2<Uri, Channel> mChannelCache = new h_2<>(256);
    /**
     * The rating that caused the current block, or null when nothing is blocked. unblockRating
     * accepts only this rating or null.
     */
    @Nullable
    public TvContentRating mCurrentBlockedRating;

    /**
     * Null until onSetCaptionEnabled is first called, so that first call is never skipped as a
     * repeat.
     */
    @Nullable
    public Boolean mCaptionEnabled;

    /**
     * Ratings the user unblocked for the current playback. startPlayback empties it, and
     * onUnblockContent(null) empties it as well.
     */
    public final Set<TvContentRating> mUnblockedRatings = new HashSet<>();

    /**
     * The last surface from onSetSurface, handed to each player that startPlayback builds.
     */
    @Nullable
    public Surface mSurface;
    /**
     * -1 means no volume has been set yet. startPlayback skips applying it in that case.
     */
    public float mStreamVolume = -1.0f;

    public final TvInputManager mTvInputManager;

    public final b_2<Object> mEventSubject = new b_2<>();

    /**
     * Shared by all sessions, so each one gets its own logger name: Session-0, Session-1 and so
     * on.
     */
    public static final AtomicInteger sSessionIdCounter = new AtomicInteger(0);
    public final Logger mLogger = LoggerFactory.getLogger("Session-" + sSessionIdCounter.getAndIncrement());

    @Override
    public void onRelease() {

        // Makes a repeated release a no-op, because mService is set to null at the end of this
        // method.
        if (mService == null) {
            mLogger.warn("Session was released already. Ignore.");
            return;
        }

        // Disposed first so that a pending tune cannot start a new player while the old one is
        // being torn down.
        mDisposable.clear();

        // stop everything that may send 'playback' events.
        mCurrentPlaybackState = null;
        PlayerTvInputSession session = (PlayerTvInputSession) this;
        session.releasePlayer();

        OverlayLayout overlayLayout = session.mOverlayLayout;
        if (overlayLayout != null) {
            overlayLayout.setListener((OverlayLayout.Listener) null);
            overlayLayout.mSubscriptions.clear();
        }

        SessionStatsTracker statsTracker = session.mSessionStats;
        if (statsTracker != null) {
            // A tune still in progress is closed first so it is counted in the totals below.
            if (statsTracker.mCurrentTune != null) {
                statsTracker.finishTune();
            }
            SessionStatsTracker.Stats stats = statsTracker.mStats;
            stats.mTrace.stop();
            stats.mDurationTimer.stop();
            b_2<Object> events = stats.mEvents;
            Long durationMs = stats.mDurationTimer.getElapsedMs();
            Integer tuned = stats.mTuned;
            Integer watched = stats.mWatched;
            Integer buffering = stats.mBuffering;
            Integer errors = stats.mErrors;
            // every statistics value has to be collected before the event is sent
            String missing;
            if (durationMs == null) {
                missing = " durationMs";
            } else {
                missing = "";
            }
            if (tuned == null) {
                missing = missing + " tuned";
            }
            if (watched == null) {
                missing = missing + " watched";
            }
            if (buffering == null) {
                missing = missing + " buffering";
            }
            if (errors == null) {
                missing = missing + " errors";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            events.a(new SessionStatsEvent(durationMs, tuned, watched, buffering, errors, null));
            // Completed only after the final event is sent, so its subscribers see the summary
            // before the end of the stream.
            statsTracker.mStatsSubject.onComplete();
        }

        BackgroundTasks backgroundTasks = session.mBackgroundTasks;
        backgroundTasks.mDisposables.clear();
        backgroundTasks.mDelayedDisposables.clear();

        TvInputServiceBase service = mService;
        // Detaches from the service's session set. If this session is not in the set, an error is
        // logged and the release still goes on.
        if (!service.mSessions.remove(this)) {
            service.mLogger.error("Unknown session. Ignore.");
        }
        mService = null;
        super.onRelease();
    }

    /**
     * @return <code>false</code> if the content got blocked, <code>true</code> otherwise.
     */
    public final boolean checkParentalControls() {

        PlaybackState playbackState = mCurrentPlaybackState;
        ChannelContent content = playbackState == null ? null : playbackState.mContent;
        List<TvContentRating> blockedRatings = content == null ? null : ((Program) content).mContentRatings;

        // Starts as "allowed" and turns false only when a rating blocks the content.
        boolean blocked = true;

        if (blockedRatings != null && mTvInputManager.isParentalControlsEnabled()) {

            TvContentRating newBlockedRating = null;

            // The loop does not stop at the first match, so the last blocked rating in list order
            // wins.
            for (TvContentRating rating : blockedRatings) {
                if (mTvInputManager.isRatingBlocked(rating) && !mUnblockedRatings.contains(rating)) {
                    newBlockedRating = rating;
                }
            }

            if (newBlockedRating == null) {
                // just unblock existing rating, if any
                unblockRating(null);
            } else {
                // block newly found rating
                mCurrentBlockedRating = newBlockedRating;
                mLogger.debug("Blocking content due rating: {}", newBlockedRating.flattenToString());

                ((PlayerTvInputSession) this).releasePlayer();

                notifyContentBlocked(newBlockedRating);

                blocked = false;
            }
        } else {
            // no ratings to check or parental controls are off
            unblockRating(null);
        }

        return blocked;
    }

    @Override
    public View onCreateOverlayView() {

        PlayerTvInputSession session = (PlayerTvInputSession) this;
        TvInputServiceBase service = session.mService;
        if (service == null) {
            session.mLogger.warn("Ignore request to create overlay view. Service is dying.");
            return null;
        }

        DebugOverlay previousOverlay = session.mDebugOverlay;
        if (previousOverlay != null) {
            previousOverlay.mDisposables.clear();
            previousOverlay.mDebugInfo.setPlayerController((PlayerController) null);
            session.mDebugOverlay = null;
        }
        session.mSubtitleView = null;

        Object inflaterService = session.mService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Checks.checkNotNull(inflaterService);
        View view = ((LayoutInflater) inflaterService).inflate(R.layout.overlay_view, null);

        // The layout may have no subtitles view. In that case mSubtitleView stays null and no
        // subtitle setup is done.
        SubtitleView subtitleView = (SubtitleView) view.findViewById(R.id.subtitles);
        session.mSubtitleView = subtitleView;
        if (subtitleView != null) {
            subtitleView.a();
            session.mSubtitleView.b();
            session.mSubtitleView.setVisibility(View.VISIBLE);
        }

        // The new debug overlay shows the current controller, if one exists. startPlayback updates
        // it when a later player is built.
        DebugOverlay debugOverlay = new DebugOverlay(session.mService, view, session.mOverlayLayout);
        session.mDebugOverlay = debugOverlay;
        PlayerController playerController = session.mPlayerController;
        debugOverlay.mDisposables.clear();
        debugOverlay.mDebugInfo.setPlayerController((PlayerController) null);
        if (playerController != null) {
            debugOverlay.mDebugInfo.setPlayerController(playerController);
        }
        // Every binding below goes into debugOverlay.mDisposables and updates its TextView on the
        // main thread. Clearing that container, as setOverlayViewEnabled(false) and the next
        // onCreateOverlayView do, unbinds the whole panel at once.
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mEnabled.f()
                .a(AndroidSchedulers.mainThread())
                .d((Consumer<Boolean>) debugOverlay::setVisible));

        TextView deviceAndVersionView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_device_and_ver);
        // retry() resubscribes to the device-and-version source after an error, so this label
        // keeps updating instead of being unbound by a single failure.
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mDeviceAndVersion
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<CharSequence>) deviceAndVersionView::setText));

        TextView memoryStatsView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_memory_stats);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mMemoryStats.f()
                .a(AndroidSchedulers.mainThread())
                .d(memoryStatsView::setText));

        TextView playerAllocatedView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_player_allocated);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mPlayerAllocated.f()
                .a(AndroidSchedulers.mainThread())
                .d(playerAllocatedView::setText));

        TextView overlayLayoutView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_overlay_layout);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mOverlayLayoutInfo.f()
                .a(AndroidSchedulers.mainThread())
                .d(overlayLayoutView::setText));

        TextView exoPlayerEventsView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_exoplayer_events);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mExoPlayerEvents.f()
                .a(AndroidSchedulers.mainThread())
                .d(exoPlayerEventsView::setText));

        TextView playerStateView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_player_state);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mPlayerState.f()
                .a(AndroidSchedulers.mainThread())
                .d(playerStateView::setText));

        TextView decodersView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_decoders);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mDecoders.f()
                .a(AndroidSchedulers.mainThread())
                .d(decodersView::setText));

        TextView loaderView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_loader);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mLoader.f()
                .a(AndroidSchedulers.mainThread())
                .d(loaderView::setText));

        TextView tracksView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_tracks);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mTracks.f()
                .a(AndroidSchedulers.mainThread())
                .d(tracksView::setText));

        TextView volumeView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_volume);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mVolume.f()
                .a(AndroidSchedulers.mainThread())
                .d(volumeView::setText));

        TextView framesDroppedView = (TextView) debugOverlay.mRootView.findViewById(R.id.dbg_frames_dropped);
        debugOverlay.mDisposables.add(debugOverlay.mDebugInfo.mFramesDropped.f()
                .a(AndroidSchedulers.mainThread())
                .d(framesDropped -> DebugOverlay.showFramesDropped(framesDroppedView, framesDropped)));

        return view;
    }

    @Override
    public void onOverlayViewSizeChanged(int width, int height) {
        OverlayLayout infoOverlay = ((PlayerTvInputSession) this).mOverlayLayout;

        if (infoOverlay != null && (infoOverlay.mOverlayWidth != width || infoOverlay.mOverlayHeight != height)) {
            infoOverlay.mOverlayWidth = width;
            infoOverlay.mOverlayHeight = height;
            OverlayLayout.Listener listener = infoOverlay.mListener;
            if (listener != null) {
                VideoLayoutUpdater updater = (VideoLayoutUpdater) listener;
                updater.mOverlayWidth = width;
                updater.mOverlayHeight = height;
                updater.relayout();
                OverlayLayout.Listener currentListener = infoOverlay.mListener;
                VideoLayout previousLayout = infoOverlay.mVideoLayout;
                VideoLayout newLayout = infoOverlay.computeVideoLayout();
                ((VideoLayoutUpdater) currentListener).onVideoLayoutChanged(previousLayout, newLayout);
            }
            infoOverlay.updateLayout();
        }
    }

    @Override
    public void onSetCaptionEnabled(boolean enable) {

        // Comparing the Boolean with a boolean unboxes it, which is why the null check has to come
        // first.
        if (mCaptionEnabled != null && mCaptionEnabled == enable) {
            mLogger.trace("Caption is {} already. Ignore.", enable ? "enabled" : "disabled");
            return;
        }

        mCaptionEnabled = enable;

        PlayerTvInputSession session = (PlayerTvInputSession) this;
        session.mSubtitlesEnabled = enable;

        PlayerController playerController = session.mPlayerController;
        if (playerController == null) {
            return;
        }

        boolean textTracksDisabled = !enable;
        // The flag is written to the controller and to its track selection settings, when those
        // exist, so later default track choices follow the caption state as well.
        if (playerController.mTextTracksDisabled != textTracksDisabled) {
            if (textTracksDisabled) {
                PlayerController.sLogger.debug("Text tracks won't be selected by default");
            }
            playerController.mTextTracksDisabled = textTracksDisabled;
            TrackSelectionSettings settings = playerController.mTrackSelectionSettings;
            if (settings != null) {
                settings.mTextTracksDisabled = textTracksDisabled;
            }
        }

        // renderer type 3 is text
        session.mPlayerController.selectTrack(3,
                session.mSubtitlesEnabled ? session.mSubtitleTrackIndex : -1, -1);
    }

    /**
     * @return <code>true</code> if track selection was completed successfully. <code>false</code> otherwise.
     */
    @Override
    public boolean onSelectTrack(int type, String trackId) {

        PlayerTvInputSession session = (PlayerTvInputSession) this;
        PlayerController playerController = session.mPlayerController;
        if (playerController == null) {
            session.mLogger.warn("No active player controller. Ignore tracks selection.");
            return false;
        }

        final int newTrackIndex = session.findTrackIndex(type, trackId);

        // Only the subtitle index is remembered, so onSetCaptionEnabled can select it again.
        // Choosing the subtitle track that is already selected returns true without notifying.
        if (type == TvTrackInfo.TYPE_SUBTITLE) {
            if (session.mSubtitleTrackIndex == newTrackIndex) {
                session.mLogger.warn("Subtitles track ({}) is selected already. Ignore", trackId);
                return true;
            }

            session.mSubtitleTrackIndex = newTrackIndex;
        }

        final int rendererType = TrackTypes.toRendererType(type);
        if (session.mPlayerController.selectTrack(rendererType, newTrackIndex, -1)) {
            session.notifyTrackSelected(type, trackId);
            return true;
        }

        return false;
    }

    @Override
    public void onSetStreamVolume(float volume) {
        mLogger.debug("onSetStreamVolume: {} (was: {})", volume, mStreamVolume);
        mStreamVolume = volume;
        PlayerController playerController = ((PlayerTvInputSession) this).mPlayerController;
        if (playerController != null) {
            playerController.mVolume = volume;
            SimpleExoPlayer player = playerController.mPlayer;
            if (player != null) {
                player.setVolume(volume);
            }
        }
    }

    @Override
    public boolean onSetSurface(@Nullable Surface surface) {
        PlayerController playerController = ((PlayerTvInputSession) this).mPlayerController;
        if (playerController != null) {
            playerController.setSurface(surface);
        }

        mSurface = surface;
        return true;
    }

    @Override
    public void onSurfaceChanged(int format, int width, int height) {
        OverlayLayout infoOverlay = ((PlayerTvInputSession) this).mOverlayLayout;

        if (infoOverlay != null && (infoOverlay.mSurfaceWidth != width || infoOverlay.mSurfaceHeight != height)) {
            infoOverlay.mSurfaceWidth = width;
            infoOverlay.mSurfaceHeight = height;
            OverlayLayout.Listener listener = infoOverlay.mListener;
            if (listener != null) {
                VideoLayoutUpdater updater = (VideoLayoutUpdater) listener;
                updater.mSurfaceWidth = width;
                updater.mSurfaceHeight = height;
                updater.relayout();
            }
        }
    }

    @Override
    public void onUnblockContent(TvContentRating unblockedRating) {

        if (unblockedRating == null) {
            // a null rating clears all previously unblocked ratings
            mUnblockedRatings.clear();
        }
        unblockRating(unblockedRating);
    }

    /**
     * Disabling the overlay unbinds the debug overlay and drops the subtitle view before the
     * framework removes the view. A later onCreateOverlayView builds both again.
     */
    @Override
    public void setOverlayViewEnabled(boolean enable) {
        if (!enable) {
            PlayerTvInputSession session = (PlayerTvInputSession) this;
            DebugOverlay debugOverlay = session.mDebugOverlay;
            if (debugOverlay != null) {
                debugOverlay.mDisposables.clear();
                debugOverlay.mDebugInfo.setPlayerController((PlayerController) null);
                session.mDebugOverlay = null;
            }
            session.mSubtitleView = null;
        }
        super.setOverlayViewEnabled(enable);
    }

    @Override
    public boolean onTune(Uri uri) {

        SessionEventLog.record(SessionEvent.TUNE);

        if (mService == null) {
            mLogger.warn("Tv Input Service is dead. Ignore tune request");
            return false;
        }

        final long dbId = ContentUris.parseId(uri);
        // ContentUris.parseId returns -1 when the URI has no last path segment. Such a URI is
        // reported and shown as an error and not tuned.
        if (dbId == -1) {
            mLogger.warn("Channel id is invalid: {}", dbId);

            InvalidChannelException exception = new InvalidChannelException(uri);
            AppServices.errors().report(exception);

            TvInputServiceBase service = mService;
            ErrorNotifications.show(service, q4.a(service, exception, dbId));

            return false;
        }

        mCurrentChannelUri = uri;
        // The framework shows a tuning state until playback starts or onTuneFailed marks the video
        // unavailable.
        notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING);

        mLogger.trace("Async tune: in");

        PlayerTvInputSession session = (PlayerTvInputSession) this;
        SessionStatsTracker statsTracker = session.mSessionStats;
        if (statsTracker != null) {
            SessionStatsTracker.sLogger.trace("{}] onTuneToChannel", statsTracker.getTag());
            // A tune still open from an earlier request is closed before the new one is started
            // and counted.
            if (statsTracker.mCurrentTune != null) {
                statsTracker.finishTune();
            }
            statsTracker.startTune();
            statsTracker.mCurrentTune.mState = 1;
            SessionStatsTracker.Stats stats = statsTracker.mStats;
            stats.mTuned++;
            stats.mTrace.incrementMetric(R.string.fb_perf_tv_session_tune);
            statsTracker.mCurrentTune.mRendered.set(false);
            statsTracker.mCurrentTune.mTrace.start();
        }

        // Disposes the previous tune's stream, so a slow result for the old channel cannot start
        // playback after this request.
        mDisposable.clear();

        // defer reads the cache at subscription time and not at assembly time. A cache miss gives
        // an empty stream, so concat goes straight on to the database.
        final Flowable<Pair<Channel, Boolean>> loadChannelFromCache = Flowable
                .defer(() -> loadFromCache(uri))
                .map(BaseTvInputSession::toCachedPair);

        // The timeout's first argument limits only the wait for the first item. emptyStream gives
        // each later item Flowable.never(), so updates after the first are not timed. A first item
        // later than 10000 ms fails the stream into onTuneFailed.
        final Flowable<e.i.a.b_2> channelUpdates = ChannelQueries.observe(uri, Channel.FACTORY);
        // only the first DB update has to arrive within 10 seconds
        final Flowable<Pair<Channel, Boolean>> loadChannelFromDb = channelUpdates
                .timeout(Flowable.timer(10000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()),
                        BaseTvInputSession::emptyStream)
                .map(optionalChannel -> requireChannel(uri, optionalChannel))
                .map(BaseTvInputSession::toDbPair);

        // Cached data is emitted first and the DB stream is subscribed only after it completes.
        // distinctUntilChanged drops a result equal to the previous one, such as the cached channel,
        // so playback is not restarted for the same data. Any later DB update that differs starts
        // playback again.
        mDisposable.add(Flowable.concat(loadChannelFromCache, loadChannelFromDb)
                .distinctUntilChanged(BaseTvInputSession::channelKey)
                .doOnNext(channelAndCacheFlag -> onChannelInfoLoaded(uri, channelAndCacheFlag))
                .compose(BaseTvInputSession::withDbFetchMetrics)
                .map(BaseTvInputSession::extractChannel)
                .compose((FlowableTransformer<Channel, Channel>) upstream -> session.guardPlayback(upstream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::stopPlayback)
                // subscribe on the main thread
                .delaySubscription(0L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(
                        this::startPlayback,
                        throwable -> onTuneFailed(uri, throwable)
                ));

        mLogger.trace("Async tune: out");
        return true;
    }

    /**
     * Stops and resets the ExoPlayer through stop(true) when one exists, then releases the whole
     * player. The subscription argument is not used.
     */
    public void stopPlayback(Subscription subscription) throws Exception {
        mLogger.debug("Stop playback");
        PlayerTvInputSession session = (PlayerTvInputSession) this;
        PlayerController playerController = session.mPlayerController;
        if (playerController != null) {
            SimpleExoPlayer player = playerController.mPlayer;
            if (player != null) {
                player.stop(true);
            }
        }
        session.releasePlayer();
    }

    /**
     * Failure reported by onTune for a URI whose id parses as -1.
     */
    public static final class InvalidChannelException extends Exception {

        public InvalidChannelException(Uri channelUri) {
            super("Invalid channel: " + channelUri.toString());
        }
    }

    /**
     * A TRUE flag marks a cached result. onChannelInfoLoaded reads it to skip re-caching, and
     * withDbFetchMetrics reads it as a cache hit.
     */
    public static Pair<Channel, Boolean> toCachedPair(Channel channel) throws Exception {
        return Pair.create(channel, Boolean.TRUE);
    }

    public static Pair<Channel, Boolean> toDbPair(Channel channel) throws Exception {
        return Pair.create(channel, Boolean.FALSE);
    }

    public static Channel extractChannel(Pair<Channel, Boolean> channelAndCacheFlag) throws Exception {
        return channelAndCacheFlag.first;
    }

    /**
     * Only the channel is compared, so a cached channel and an equal channel from the database
     * count as the same and the second one is dropped.
     */
    public static Channel channelKey(Pair<Channel, Boolean> channelAndCacheFlag) throws Exception {
        return channelAndCacheFlag.first;
    }

    public Publisher<Channel> loadFromCache(Uri uri) throws Exception {
        Channel channel = mChannelCache.a(uri);
        return channel != null ? Flowable.just(channel) : Flowable.empty();
    }

    /**
     * Returns a source that never emits, so the timeout never fires for any item after the first.
     */
    public static Publisher<Object> emptyStream(e.i.a.b_2 optionalChannel) throws Exception {
        return Flowable.never();
    }

    /**
     * Wraps the tune stream in a performance trace. The callback records success as 1 when a
     * result arrives and 0 otherwise, and on success records a cache hit as 1 for a cached result
     * and 0 for a database result. The trace is created when onTune assembles the stream, so each
     * tune gets its own.
     */
    public static Publisher<Pair<Channel, Boolean>> withDbFetchMetrics(Flowable<Pair<Channel, Boolean>> upstream) {
        TraceCallback<Pair<Channel, Boolean>> callback = (trace, channelAndCacheFlag, error) -> {
            boolean success = channelAndCacheFlag != null;
            trace.putMetric(R.string.fb_perf_success, success ? 1L : 0L);
            if (success) {
                trace.putMetric(R.string.fb_perf_db_fetch_channel_cache_hit,
                        channelAndCacheFlag.second ? 1L : 0L);
            }
        };
        Performance.Trace trace = AppServices.performance().newTrace(R.string.fb_perf_db_fetch_channel);
        TraceListener<Pair<Channel, Boolean>> listener = new TraceListener<>(trace, callback);
        return upstream.compose(source -> RxTracing.trace(trace, listener, source));
    }
}
