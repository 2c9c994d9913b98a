/*
 * Wraps one ExoPlayer instance for an IPTV TV input session. It creates the player lazily and
 * builds a media source for the stream type and DRM in the current MediaSourceInfo. Player events
 * reach registered Listener objects as change-only flags for buffering, playing, first frame and
 * track state. Player errors and unexpected stream ends go through recoverFromError, which sorts
 * the cause, counts attempts inside a time window on the RecoverController and stores a recovery
 * plan; that plan runs when the player reaches IDLE or ENDED and leads through onRecover and
 * restartWith into restartPlayer. The mediaInfo, player and flag fields are shared by all these
 * paths and are reset together by release.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import by.rennelor.iptv4atv.player.StreamEndedUnexpectedlyException;
import by.rennelor.iptv4atv.player.UnsupportedStreamException;
import by.rennelor.iptv4atv.player.source.ClearKeyLocalResponse;
import by.rennelor.iptv4atv.player.source.MediaStreamIsEmptyException;
import by.rennelor.iptv4atv.player.source.MediaStreamIsHtmlException;
import by.rennelor.iptv4atv.player.source.UnexpectedMediaStreamTypeException;
import by.rennelor.iptv4atv.player.source.UnsupportedStreamSourceException;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.video.MediaCodecVideoDecoderException;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.exception.ExceptionUtils;
import checks.Assertions;
import app.compat.Defaults;
import app.sharedconfig.SharedConfig;
import analytics.Analytics;
import leaks.LeakWatcher;
import app.defaults.DefaultValueSupplier;
import app.errors.ThrowableUnwrapper;
import app.events.EventStreams;
import app.logging.BandwidthLogger;
import app.logging.CompositeBandwidthListener;
import app.logging.EventDispatcher;
import app.logging.EventLogSink;
import app.memory.MemoryStatsReader;
import app.memory.MemoryStatsValue;
import app.memory.MemoryTroubleshooter;
import app.reactive.DisposableBag;
import app.playback2.PlayerStateListener;
import app.source.BaseSourceFactory;
import app.source.ClearKeySet;
import app.source.ClippingSource;
import app.source.DashSourceFactory;
import app.source.DebugTransferListener;
import app.source.HlsSourceFactory;
import app.source.MediaSourceConfig;
import app.source.MediaSourceConfigs;
import app.playback3.MediaSourceFactory;
import app.source.ProgressiveSourceFactory;
import app.source.SourceFactoryCallback;
import app.source.SsSourceFactory;
import app.source.UdpSourceFactory;
import player.settings.DecodersMode;
import player.settings.PlayerSettings;
import stream.StreamTypeUtils;
import tuning.VideoSizeValue;
import fileaccess.UriMasker;

/**
 * Serves both as the player's event listener and as the recovery listener handed to
 * RecoverController, so error handling and restarts meet in the same object.
 */
public final class PlayerController implements RecoverController.RecoverListener, Player.Listener
{
    /**
     * The ExoPlayer is created later in startPlayer and may be replaced many times, while the
     * bandwidth meter, renderers factory, track selector and dispatchers built here are reused for
     * every instance.
     */
    public PlayerController(IptvTvInputService context, PlayerSettings playerSettings, boolean autoPlay)
    {
        this.context = context;
        this.playerSettings = playerSettings;
        this.autoPlay = autoPlay;
        recoverController = new RecoverController(playerSettings, this);

        // Read once; onPlayerError uses it to decide whether some manifest and parser errors may
        // switch on HTTP debug logging for sources built afterwards.
        debugHttpLogging = config.getBoolean("dbg_player_http_logging_on_error");
        LOG.debug("Created with\n\tplayer settings: {}{}",
                playerSettings,
                (debugHttpLogging ? "\n\tallowHttpDebugLoggingOnError: true" : ""));

        // The meter is a process-wide singleton, so the debug listener is attached only when debug
        // logging was on when the class loaded; the same meter is then shared with the media
        // source factory and with every player built in startPlayer.
        DefaultBandwidthMeter mediaBandwidthMeter = DefaultBandwidthMeter.getSingletonInstance(context);
        if (debugListener != null) {
            mediaBandwidthMeter.addEventListener(new Handler(), debugListener);
        }
        bandwidthMeter = mediaBandwidthMeter;

        mediaSourceFactory = new MediaSourceFactory(context,
                new PlayerListener(this),
                bandwidthMeter,
                new PlayerListener(this)
        );

        eventHandler = new PlayerLoadController(playerSettings, this);
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        // A stored mode of 0 means no explicit choice, so the remote config default is parsed
        // instead; any value other than 1, 2 or 3 after that fails the assertion and construction
        // stops.
        int decodersMode = playerSettings.getExpert().getDecoders().getMode();
        if (decodersMode == 0) {
            decodersMode = DecodersMode.fromString(config.getString("def_player_settings_decoders_mode"));
        }
        switch (decodersMode) {
            case 1:
                LOG.debug("Renderer extensions mode: off");
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
                break;
            case 2:
                LOG.debug("Renderer extensions mode: on");
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
                break;
            case 3:
                LOG.debug("Renderer extensions mode: prefer");
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
                break;
            default:
                Assertions.fail("Unknown decoders mode: " + decodersMode);
                throw null;
        }
        this.renderersFactory = renderersFactory;

        // Initial parameters come from the settings; startPlayer rebuilds them the same way on
        // every start.
        DisablableTrackSelector trackSelector = new DisablableTrackSelector(context);
        trackSelector.setParameters(buildTrackParameters(context, playerSettings));
        // The session passes autoPlay as true when captions are off: text tracks then start unselected.
        trackSelector.disabled = autoPlay;
        this.trackSelector = trackSelector;

        // The dispatcher is added to each created player as an analytics listener and always
        // forwards to the event log sink; attachListeners adds the session adapter to the same
        // list.
        audioListener = new EventDispatcher(this.trackSelector);
        audioListener.listeners.add(EventLogSink.INSTANCE);

        stateListener = new TrackListForwarder(this);

        // Registered when a player is created and unregistered in release, so capability changes
        // are only followed while a player exists.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, new PlayerListener(this));

        // Four subscriptions to the same update stream, each with its own index; they are kept in
        // the bag for the controller's lifetime and release does not touch them.
        disposables.add(EventStreams.UPDATES.subscribe(new PlayerControllerEventConsumer(this, 0)));
        disposables.add(EventStreams.UPDATES.subscribe(new PlayerControllerEventConsumer(this, 1)));
        disposables.add(EventStreams.UPDATES.subscribe(new PlayerControllerEventConsumer(this, 2)));
        disposables.add(EventStreams.UPDATES.subscribe(new PlayerControllerEventConsumer(this, 3)));
    }

    /**
     * Builds parameters from scratch rather than from the selector's current ones, so renderer
     * disables and overrides applied by selectTrack are not part of the result.
     */
    public static DefaultTrackSelector.Parameters buildTrackParameters(Context context, PlayerSettings playerSettings)
    {
        DefaultTrackSelector.Parameters.Builder parametersBuilder = new DefaultTrackSelector.Parameters.Builder(context);

        // Tunneling is on when the expert setting says so, with DefaultValueSupplier giving the
        // value when the setting is unset; the generated audio session id is only logged here.
        if (Defaults.orDefault(playerSettings.getExpert().getDecoders().getTunneledPlayback(), new DefaultValueSupplier(4))) {
            int audioSessionId = C.generateAudioSessionIdV21(context);
            LOG.debug("Enabling tunneled playback with session: {}", audioSessionId);
            parametersBuilder.setTunnelingEnabled(true);
        }

        return parametersBuilder.build();
    }

    /**
     * Type 1 leaves the player alone, 2 and 3 rebuild the source on the existing player and do
     * nothing when no player exists, and 4 releases and recreates it. startPlayer is called with
     * resetRecovery false, so recovery counters carry over, and no start position is forced.
     */
    public final void restartPlayer(int restartType, MediaSourceInfo msi) throws UnsupportedStreamSourceException
    {
        LOG.trace("restartPlayer: type={} {}", Assertions.restartTypeName(restartType), msi);
        switch (restartType)
        {
            case 1: {
                LOG.debug("No need to restart player");
                break;
            }
            case 2: {
                if (player != null) {
                    // stop() keeps the player's current state. Case 3 also clears the media items,
                    // which resets it before the source is rebuilt.
                    player.stop();
                    startPlayer(msi, false, C.TIME_UNSET);
                }
                break;
            }
            case 3: {
                if (player != null) {
                    player.stop();
                    player.clearMediaItems();
                    startPlayer(msi, false, C.TIME_UNSET);
                }
                break;
            }
            case 4: {
                /* Keep PLAY state on complete restart. */
                try {
                    // With no player yet the restart counts as playing, so a fresh player is also
                    // told to play. The flag has to be read before release drops the player.
                    boolean wasPlaying = (player == null || player.getPlayWhenReady());
                    // release clears mediaInfo, but msi is a separate reference and startPlayer
                    // stores it back.
                    release();
                    startPlayer(msi, false, C.TIME_UNSET);
                    if (wasPlaying) {
                        resumePlayback();
                    }
                } catch (Exception e) {
                    LOG.error("Failed to restart player\n", e);
                    throw e;
                }
                break;
            }
            default: {
                // Unknown types only reach the assertion; nothing is restarted.
                Assertions.fail("Unknown restart type: " + restartType);
            }
        }
    }

    /**
     * A null msi reuses the last stored media info, which is how a plan without a forced stream
     * type restarts the same stream. Exceptions, including an unsupported stream type from
     * startPlayer, are caught and passed to listeners through notifyError with no recovery plan.
     */
    public final void restartWith(int restartType,
                                  MediaSourceInfo msi)
    {
        try {
            if (msi != null) {
                mediaInfo = msi;
                LOG.debug("Restarting with {}", mediaInfo);
            }
            if (mediaInfo == null) {
                LOG.error("Can't restart player. No media source info provided");
                return;
            }
            restartPlayer(restartType, mediaInfo);
        } catch (Exception e) {
            LOG.warn("Failed to restart player\n", e);
            notifyError(e, null);
        }
    }

    /**
     * A trackIndex of C.INDEX_UNSET turns off every renderer of the given type. A valid index
     * enables only that track's renderer and pins its group with a selection override, and a
     * formatIndex of C.INDEX_UNSET selects every format in the group. Returns false without
     * changing the selector when the index is too large or the selector has no mapped track info
     * yet.
     */
    public final boolean selectTrack(int type, int trackIndex, int formatIndex) {
        LOG.debug("select track. Type: {}, playback idx: {}, group track idx: {}", Assertions.trackTypeName(type), trackIndex, formatIndex);

        PlaybackTracks groups = tracksState.getGroups();
        Assertions.checkTrackType(type);
        List<TrackGroup> trackList = groups.groups[type];

        // Only an upper-bound check: C.INDEX_UNSET passes through as the request to disable the
        // type.
        if (trackIndex != C.INDEX_UNSET && trackIndex >= trackList.size()) {
            LOG.error("Unknown playback track index {} for track type {}", trackIndex, type);
            return false;
        }

        DisablableTrackSelector trackSelector = this.trackSelector;

        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();

        boolean needTrackSelector = (trackIndex == C.INDEX_UNSET);
        int selectedRendererIndex = needTrackSelector
                ? C.INDEX_UNSET
                : trackList.get(trackIndex).getFormat().getRendererIndex();

        // Disable every renderer of this track type except the selected one and drop its overrides.
        for (TrackGroup other : trackList) {
            int otherRendererIndex = other.getFormat().getRendererIndex();
            // Example: tracks on renderers 1 and 2 with trackIndex pointing at the renderer-2
            // track give disabled true for 1 and false for 2; with trackIndex unset both are true.
            boolean rendererDisabled = (needTrackSelector) || otherRendererIndex != selectedRendererIndex;

            parametersBuilder.setRendererDisabled(otherRendererIndex, rendererDisabled);
            parametersBuilder.clearSelectionOverrides(otherRendererIndex);
        }

        // The builder is only applied at the end, so the early return below also discards the
        // disabling done in the loop.
        if (trackIndex != C.INDEX_UNSET) {
            MappingTrackSelector.MappedTrackInfo mappedInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedInfo == null) {
                LOG.error("Cannot select track: no mapped track info");
                return false;
            }

            TrackGroup selectedTrack = trackList.get(trackIndex);
            int rendererIndex = selectedTrack.getFormat().getRendererIndex();
            int groupIndex = selectedTrack.getFormat().getGroupIndex();
            TrackGroupArray rendererGroups = mappedInfo.getTrackGroups(rendererIndex);

            if (rendererGroups == null) {
                throw new NullPointerException(String.format("Cannot find groups for renderer: %d", rendererIndex));
            }

            // groupIndex comes from the playback track list and must still fit the mapped groups
            // of that renderer; a mismatch means the two views are out of step.
            if (groupIndex >= rendererGroups.length) {
                Assertions.fail("Cannot find group " + groupIndex + " for renderer " + rendererIndex);
                throw null;
            }

            com.google.android.exoplayer2.source.TrackGroup rendererGroup = rendererGroups.get(groupIndex);
            int[] tracks;
            // Example: a group of 3 formats with formatIndex unset yields tracks {0, 1, 2},
            // leaving the selector free to adapt among them; a set formatIndex pins exactly one
            // format.
            if (formatIndex == C.INDEX_UNSET) {
                tracks = new int[rendererGroup.length];
                for (int i = 0; i < rendererGroup.length; ++i) {
                    tracks[i] = i;
                }
            } else {
                tracks = new int[]{formatIndex};
            }

            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(groupIndex, tracks);
            parametersBuilder.setSelectionOverride(rendererIndex, rendererGroups, override);
        }

        trackSelector.setParameters(parametersBuilder.build());

        return true;
    }

    @Override
    public final void onRenderedFirstFrame() {
        setRenderedFirstFrame(true);
    }

    /**
     * Links the session adapter to this controller and the current player, and does nothing until
     * both exist, which is why startPlayer calls it right after creating a player. The adapter is
     * released first, and the check that follows requires it to hold no controller at that point.
     * It is then registered in three places: the controller's listeners, the ExoPlayer analytics
     * listeners and the dispatcher's listener list.
     */
    public final void attachListeners()
    {
        if (sessionAdapter == null) {
            return;
        }

        if (player == null) {
            return;
        }

        sessionAdapter.release();

        PlayerStateListener adapter = sessionAdapter;
        Assertions.checkState(adapter.player == null);
        adapter.player = this;
        addListener(adapter);

        SimpleExoPlayer adapterPlayer = adapter.player.player;
        Objects.requireNonNull(adapterPlayer);
        adapter.mediaSource = adapterPlayer;
        adapterPlayer.addAnalyticsListener(adapter);

        adapter.sessionManager = audioListener;
        audioListener.listeners.add(adapter);
    }

    /**
     * Equal states are dropped so listeners see each distinct track state once; release resets
     * tracksState to EMPTY directly, without this method, so no callback follows.
     */
    public final void updateTracks(PlaybackSelection2 tracks)
    {
        if (tracks.equals(tracksState)) {
            LOG.warn("No changes in playback tracks state. Ignore.");
            return;
        }

        tracksState = tracks;

        if (LOG.isDebugEnabled()) {
            LOG.debug("Updated tracks state:\n{}", tracks.describe());
        }

        for (Listener listener : listeners) {
            listener.onTracksChanged(tracksState);
        }
    }

    /**
     * A plan with a forced stream type rebuilds the media info with that type but the current URI,
     * headers and DRM info; without one, the null msi makes restartWith reuse the stored media
     * info unchanged.
     */
    @Override
    public final void onRecover(RecoverPlan recoverPlan)
    {
        LOG.debug("Recovering a playback with {}. ", recoverPlan);

        MediaSourceInfo ui_mediaInfo = null;
        if (recoverPlan.getForceStreamType() != C.INDEX_UNSET) {
            // mediaInfo is null after release, so a forced-type plan arriving then cannot be
            // applied.
            if (mediaInfo == null) {
                LOG.error("Unable to recover playback with forced stream type. Unknown media source info.");
                return;
            }

            ui_mediaInfo = MediaSourceInfo.create(
                    recoverPlan.getForceStreamType(),
                    mediaInfo.getUri(), mediaInfo.getHeaders(), mediaInfo.getDrmInfo());
        }
        restartWith(recoverPlan.getRestartType(), ui_mediaInfo);
    }

    /**
     * Called on the out-of-memory path of recoverFromError before a restart is scheduled. It logs
     * memory stats, may dump the heap, releases the player to free its buffers and logs stats
     * again so the two readings can be compared. Each logging step is guarded against
     * OutOfMemoryError because memory may still be exhausted.
     */
    @Override
    public final void onRecoveryFailed() {
        MemoryStatsValue mv;
        Exception readError;
        try {
            mv = MemoryStatsReader.read();
            readError = null;
        } catch (Exception e) {
            readError = e;
            mv = null;
        }

        try {
            if (mv != null) {
                LOG.debug("{}", mv);
            } else {
                LOG.error("Failed to retrieve memory stats\n", readError);
            }
        } catch (OutOfMemoryError ignored) {
        }

        try {
            if (config.getBoolean("cfg_memory_troubleshoot_enable")) {
                // Only when the remote config flag is set; an IOException from writing the dump is
                // logged and swallowed.
                memoryDumper.dumpHeap();
            }
        } catch (IOException e) {
            try {
                LOG.warn("Failed to save memory dump\n", e);
            } catch (OutOfMemoryError ignored) {
            }
        } catch (OutOfMemoryError ignored) {
        }

        // release nulls mediaInfo; it is put back so the scheduled restart can still rebuild the
        // same stream.
        MediaSourceInfo ui_mediaInfo = this.mediaInfo;
        release();
        this.mediaInfo = ui_mediaInfo;

        MemoryStatsValue mvAfter;
        Exception readErrorAfter;
        try {
            mvAfter = MemoryStatsReader.read();
            readErrorAfter = null;
        } catch (Exception e) {
            readErrorAfter = e;
            mvAfter = null;
        }

        try {
            if (mvAfter != null) {
                LOG.debug("{}", mvAfter);
            } else {
                LOG.error("Failed to retrieve memory stats\n", readErrorAfter);
            }
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Stores the new size in the track state through updateTracks, so listeners get
     * onTracksChanged before onVideoSizeChanged. A nonzero unapplied rotation is only logged; the
     * size is still applied.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize)
    {
        final int width = videoSize.width;
        final int height = videoSize.height;
        final int unappliedRotationDegrees = videoSize.unappliedRotationDegrees;
        final float pixelWidthHeightRatio = videoSize.pixelWidthHeightRatio;
        LOG.trace("onVideoSizeChanged: {}x{}/{}, unappliedRotationDegrees = {},",
                width, height, pixelWidthHeightRatio, unappliedRotationDegrees);
        if (unappliedRotationDegrees != 0) {
            LOG.error("Got unsupported unappliedRotationDegrees = {}", unappliedRotationDegrees);
        }

        // Size updates need a video selection to attach to; without one the state and the
        // listeners stay untouched.
        if (tracksState.getSelections().get(C.TRACK_TYPE_VIDEO) == null) {
            LOG.error("Got video size change when no video tracks selected. Ignore.");
            return;
        }

        updateTracks(tracksState.withVideoSize(new VideoSizeValue(pixelWidthHeightRatio, width, height)));

        for (Listener listener : listeners) {
            listener.onVideoSizeChanged();
        }
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
        LOG.trace("onSurfaceSizeChanged: {}x{}", width, height);
    }

    /**
     * True only while an output surface is set; recoverFromError uses it to choose how to handle
     * decoder errors and argument or state errors.
     */
    @Override
    public final boolean canRecover() {
        return surface != null;
    }

    public final void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Turns the player's current tracks and the selector's choices into a PlaybackSelection2 and
     * publishes it through updateTracks.
     */
    @Override
    public final void onTracksChanged(Tracks tracks)
    {
        // Track callbacks are expected only while a player exists; the assertion enforces that
        // before the player is read.
        Assertions.verify("No active player", player != null);
        // Callbacks whose tracks are not the player's current instance are stale and ignored. The
        // comparison is by identity.
        if (player.getCurrentTracks() != tracks) {
            LOG.warn("Got tracks/selections which do not match player state. Ignore.");
            return;
        }

        // Failures while building the state are reported to analytics instead of being thrown back
        // into the player callback, and the previous state stays in place.
        try {
            PlaybackSelection2 newState = tracksState.fromTrackInfo(player, trackSelector);
            updateTracks(newState);
        } catch (Exception e) {
            Analytics.hub().notifyError(e);
        }
    }

    /**
     * Only the direct cause is taken here; recoverFromError unwraps further through
     * ThrowableUnwrapper.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        Throwable exoplayerException = error;

        Throwable cause = exoplayerException.getCause();
        if (cause != null) {
            exoplayerException = cause;
        }
        final Throwable finalException = exoplayerException;

        // Switching HTTP debug logging on only affects sources built afterwards, because
        // startPlayer copies the factory flag into each new source config. Nothing here switches
        // it off again, so it stays on for later restarts.
        if (debugHttpLogging) {
            MediaSourceFactory mediaSourceFactory = this.mediaSourceFactory;
            if (mediaSourceFactory != null) {
                boolean enableHttpLogging = false;
                // These match manifest and parser cases that recoverFromError can schedule a
                // restart for, so a source rebuilt for them is built with logging on.
                if ((finalException instanceof HlsPlaylistTracker.PlaylistResetException)
                        || (finalException instanceof HlsPlaylistTracker.PlaylistStuckException)) {
                    enableHttpLogging = true;
                } else {
                    if (finalException instanceof UnrecognizedInputFormatException) {
                        String msg = finalException.getMessage();
                        if (msg != null && msg.contains("EXTM3U")) {
                            enableHttpLogging = true;
                        }
                    }
                    if (finalException instanceof ParserException) {
                        String msg = finalException.getMessage();
                        if (msg != null && msg.contains("Loading finished before preparation is complete")) {
                            enableHttpLogging = true;
                        }
                    }
                }
                if (enableHttpLogging) {
                    mediaSourceFactory.httpDebugLogging = true;
                    MediaSourceFactory.LOG.debug("Debug HTTP logging enabled");
                }
            }
        }

        // Recovery gets the cause after the logging flag may have changed.
        recoverFromError(finalException);
    }

    /**
     * The stored flag always follows the player, but listeners only hear about changes while
     * playing. Example: BUFFERING at startup stores true with no callback; the first READY stores
     * false, again silently, and only onPlayingChanged(true) is sent.
     */
    public final void setBuffering(boolean isBuffering) {
        if (this.buffering != isBuffering) {
            this.buffering = isBuffering;
            if (this.playing) {
                for (Listener listener : listeners) {
                    listener.onBufferingChanged(isBuffering);
                }
            }
        }
    }

    /**
     * Repeated states are ignored. READY and BUFFERING only adjust flags; ENDED and IDLE are where
     * a stored recovery plan is run.
     */
    @Override
    public final void onPlaybackStateChanged(int state)
    {
        if (this.playbackState == state) {
            return;
        }
        this.playbackState = state;

        RecoverController recover = recoverController;
        switch (state)
        {
            // Buffering is cleared before playing is set, so on the first READY the buffering
            // change happens while playing is still false and is not announced.
            case Player.STATE_READY:
            {
                setBuffering(false);
                setPlaying(true);
                break;
            }
            case Player.STATE_BUFFERING:
            {
                setBuffering(true);
                break;
            }
            case Player.STATE_ENDED:
            {
                setBuffering(false);

                // An end with no supported audio and no supported video tracks is reported as
                // unsupported and never restarted; any other end goes through recoverFromError,
                // whose result says whether a plan now exists.
                boolean canRecover = true;
                boolean noSupportedTracks = PlaybackTracks.hasNoSupportedTracks(tracksState.getGroups().groups[C.TRACK_TYPE_AUDIO])
                        && PlaybackTracks.hasNoSupportedTracks(tracksState.getGroups().groups[C.TRACK_TYPE_VIDEO]);

                if (noSupportedTracks) {
                    LOG.debug("Stream ended: no tracks supported");
                    UnsupportedStreamException unsupported = new UnsupportedStreamException();
                    notifyError(unsupported, null);
                    canRecover = false;
                } else {
                    LOG.debug("Stream unexpectedly ended. Try to recover");
                    // If a plan was already pending, recoverFromError returns false, so canRecover
                    // becomes false and that earlier plan is not run here.
                    canRecover &= recoverFromError(new StreamEndedUnexpectedlyException());
                }

                // Playing is cleared before a plan runs, so listeners see playback stop before the
                // restart begins.
                setPlaying(false);

                // The plan is cleared before onRecover runs so that errors raised during the
                // restart are not turned away by recoverFromError as an active plan.
                if (canRecover) {
                    RecoverPlan plan = recover.recoverPlan;
                    if (plan != null) {
                        recover.recoverPlan = null;
                        recover.listener.onRecover(plan);
                    }
                }
                break;
            }
            // IDLE follows player errors and stop(), so a plan stored by onPlayerError runs here.
            // All flags are reset first; setRenderedFirstFrame(false) sends no callback.
            case Player.STATE_IDLE:
            {
                setRenderedFirstFrame(false);
                setBuffering(false);
                setPlaying(false);

                RecoverPlan plan = recover.recoverPlan;
                if (plan != null) {
                    recover.recoverPlan = null;
                    recover.listener.onRecover(plan);
                }
                break;
            }
            default:
            {
                Assertions.failFormatted("Unknown state: %d", state);
                throw null;
            }
        }
    }

    /**
     * Listeners hear only the change from false to true; a reset to false is silent, and a
     * repeated true is logged and ignored.
     */
    public final void setRenderedFirstFrame(boolean value)
    {
        if (this.renderedFirstFrame != value) {
            this.renderedFirstFrame = value;
            if (value) {
                for (Listener listener : listeners) {
                    listener.onFirstFrameRendered();
                }
            }
        } else if (value) {
            LOG.warn("Got redundant onRenderedFirstFrame. Ignore.");
        }
    }

    /**
     * Listeners are called only on an actual change.
     */
    public final void setPlaying(boolean value)
    {
        if (this.playing != value) {
            this.playing = value;
            for (Listener listener : listeners) {
                listener.onPlayingChanged(value);
            }
        }
    }

    /**
     * Listeners receive the plan stored for this error, or null when none was made.
     */
    public final void notifyError(Throwable throwable, RecoverPlan plan) {
        for (Listener listener : listeners) {
            listener.onPlayerError(throwable, plan);
        }
    }

    /**
     * Requires a player; restartPlayer calls it only after startPlayer has created one.
     */
    public final void resumePlayback() {
        Assertions.checkState(player != null);
        player.setPlayWhenReady(true);
    }

    /**
     * Reuses the existing player or builds and wires a new one, then stores msi, rebuilds track
     * parameters, builds a source for msi's stream type and DRM, and prepares it. An
     * initialPositionUs of C.TIME_UNSET means no forced start. A stream type without a factory
     * throws UnsupportedStreamSourceException, after msi has already been stored and announced to
     * listeners.
     */
    public final void startPlayer(MediaSourceInfo msi,
                                  boolean resetRecovery,
                                  long initialPositionUs) throws UnsupportedStreamSourceException
    {
        SimpleExoPlayer player = this.player;
        CopyOnWriteArrayList<Listener> listeners = this.listeners;
        DefaultTrackSelector trackSelector = this.trackSelector;
        Context context = this.context;
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context, renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(eventHandler.loadControl)
                    .setBandwidthMeter(bandwidthMeter)
                    .build();

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MOVIE)
                    .setUsage(C.USAGE_MEDIA)
                    .build();
            // The false argument means the player does not manage audio focus itself.
            player.setAudioAttributes(audioAttributes, false);

            this.player = player;

            player.addAnalyticsListener(audioListener);
            this.player.addListener(this);
            this.player.addListener(stateListener);
            this.audioCapabilitiesReceiver.register();
            // Listeners, surface and volume are applied here because release drops the player and
            // a new instance starts without them.
            attachListeners();
            if (surface != null) {
                this.player.setVideoSurface(surface);
            }
            this.player.setVolume(volume);

            SimpleExoPlayer createdPlayer = this.player;
            Assertions.checkArgument(createdPlayer != null);
            // Listeners learn of the new instance only after it is fully wired.
            for (Listener listener : listeners) {
                listener.onPlayerCreated(createdPlayer);
            }
        } else {
            LOG.debug("Player is initialized already");
        }

        // Zeroing firstAttemptTime makes the next recoverFromError see a long elapsed time once
        // uptime passes the period, so it opens a fresh window with a zero count.
        if (resetRecovery) {
            RecoverController recoverController = this.recoverController;
            RecoverController.LOG.trace("Resetting recover controller");

            recoverController.firstAttemptTime = 0;
            recoverController.attemptCount = 0;
            recoverController.recoverPlan = null;
        }

        this.mediaInfo = msi;
        for (Listener listener : listeners) {
            listener.onMediaInfoChanged(msi);
        }

        /* Update track parameters. */
        PlayerSettings playerSettings = this.playerSettings;
        // Rebuilt on each start so settings changes take effect; this also leaves out overrides
        // made by selectTrack.
        trackSelector.setParameters(buildTrackParameters(context, playerSettings));

        /* Build media source. */
        MediaSourceInfo info = this.mediaInfo;
        MediaSourceFactory mediaSourceFactory = this.mediaSourceFactory;
        Logger sourceLog = MediaSourceFactory.LOG;
        sourceLog.debug("Building media source for\n\t{}\n\t{}", info, playerSettings);

        MediaSourceConfig.Builder configBuilder = MediaSourceConfigs.create(info, playerSettings);
        // Copies the factory's HTTP debug flag, which onPlayerError may have set after an earlier
        // failure.
        configBuilder.setHttpDebugLogging(mediaSourceFactory.httpDebugLogging);
        MediaSourceConfig sourceConfig = configBuilder.build();

        int streamType = info.getStreamType();
        sourceLog.debug("Creating source factory for {} with {}", StreamTypeUtils.typeName(streamType), sourceConfig);

        BaseSourceFactory sourceFactory;
        // Types 1, 3 and 4 get the SsSourceFactory, DASH and HLS factories, 5 the UDP factory, and
        // 0, 2 and 7 the progressive factory; any other type stops here with
        // UnsupportedStreamSourceException before a media item is built.
        switch (streamType) {
            case 1:
                sourceFactory = new SsSourceFactory(mediaSourceFactory.context, sourceConfig,
                        mediaSourceFactory.sourceEventListener, mediaSourceFactory.transferListener,
                        new SourceFactoryCallback(mediaSourceFactory, 2));
                break;
            case 3:
                sourceFactory = new DashSourceFactory(mediaSourceFactory.context, sourceConfig,
                        mediaSourceFactory.sourceEventListener, mediaSourceFactory.transferListener,
                        new SourceFactoryCallback(mediaSourceFactory, 1));
                break;
            case 4:
                sourceFactory = new HlsSourceFactory(mediaSourceFactory.context, sourceConfig,
                        mediaSourceFactory.sourceEventListener, mediaSourceFactory.transferListener,
                        new SourceFactoryCallback(mediaSourceFactory, 0));
                break;
            case 5:
                // The UDP factory takes a composite transfer listener instead of a callback, so
                // transfers reach both the factory's listener and the debug listener.
                CompositeBandwidthListener transferListeners = new CompositeBandwidthListener(new TransferListener[]{
                        mediaSourceFactory.transferListener, new DebugTransferListener(mediaSourceFactory)});
                sourceFactory = new UdpSourceFactory(mediaSourceFactory.context, sourceConfig,
                        mediaSourceFactory.sourceEventListener, transferListeners);
                break;
            case 0:
            case 2:
            case 7:
                sourceFactory = new ProgressiveSourceFactory(mediaSourceFactory.context, sourceConfig,
                        mediaSourceFactory.sourceEventListener, mediaSourceFactory.transferListener,
                        new SourceFactoryCallback(mediaSourceFactory, 3));
                break;
            default:
                throw new UnsupportedStreamSourceException(streamType,
                        "Unsupported stream type: ".concat(StreamTypeUtils.typeName(streamType)));
        }

        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.setUri(info.getUri());

        DrmInfo drmInfo = info.getDrmInfo();
        // Only ClearKey, Widevine and PlayReady schemes are configured; other schemes leave the
        // media item without DRM settings.
        if (drmInfo != null) {
            if (drmInfo.getScheme() == C.CLEARKEY_UUID) {
                String license = drmInfo.getLicense();
                boolean licenseApplied = false;
                // Any break out of this labelled block leaves licenseApplied false, so the item
                // gets no DRM UUID and the source is built without DRM.
                clearKey:
                {
                    if (TextUtils.isEmpty(license)) {
                        sourceLog.error("No license provided for ClearKey. Ignore.");
                        break clearKey;
                    }

                    // A URL license points at a license server; anything else is treated as key
                    // material held locally.
                    if (license.startsWith("http://") || license.startsWith("https://")) {
                        MediaSourceFactory.setLicenseUrl(itemBuilder, license);
                    } else {
                        byte[] keySetId;
                        String keyId = null;
                        if (license.startsWith("{") && license.endsWith("}")) {
                            // Local JSON license: use it as is and take the first non-empty kid.
                            keySetId = license.getBytes();
                            try {
                                ClearKeyLocalResponse response = (ClearKeyLocalResponse) Analytics.moshi()
                                        .adapter(ClearKeyLocalResponse.class).fromJson(license);
                                if (response != null) {
                                    // Keys are scanned in order and a missing or empty kid is
                                    // skipped; with none found, no key UUID is set on the factory.
                                    for (Map<String, String> key : response.getKeys()) {
                                        String kid = key.get("kid");
                                        if (!StringUtils.isEmpty(kid)) {
                                            keyId = kid;
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                sourceLog.error("Failed to extract kid from provided response: {}. Ignore.",
                                        license, e);
                            }
                        } else if (StringUtils.countMatches(license, ":") == 1) {
                            // "kid:key" pair. Hex values are re-encoded to unpadded base64url.
                            String[] parts = license.split(":");
                            // The check above allows exactly one colon, so the split yields two
                            // parts and parts[1] exists.
                            keyId = parts[0].trim();
                            String key = parts[1].trim();
                            String encodedKey;
                            // Ids longer than 22 characters are taken as hex. Example: a
                            // 32-character hex kid decodes to 16 bytes, base64url turns that into
                            // 24 characters ending in two padding signs, and stripping them leaves
                            // 22; any other length aborts the ClearKey setup. Shorter values are
                            // used as given.
                            if (keyId.length() > 22) {
                                try {
                                    BaseEncoding base64Url = BaseEncoding.base64Url();
                                    BaseEncoding base16 = BaseEncoding.base16();
                                    String encodedKeyId = base64Url.encode(base16.decode(keyId.toUpperCase())).replace("=", "");
                                    encodedKey = base64Url.encode(base16.decode(key.toUpperCase())).replace("=", "");
                                    if (encodedKeyId.length() != 22 || encodedKey.length() != 22) {
                                        sourceLog.error("Failed to re-encode (kid: {} => {}, key: {} => {})",
                                                keyId, encodedKeyId, key, encodedKey);
                                        break clearKey;
                                    }
                                    keyId = encodedKeyId;
                                } catch (Exception e) {
                                    sourceLog.error("Failed to re-encode keys", e);
                                    break clearKey;
                                }
                            } else {
                                encodedKey = key;
                            }
                            // Builds a one-key JWK set of type oct and serialises it; its bytes
                            // become the key set id, the same form as a JSON license above.
                            ClearKeySet clearKeySet = new ClearKeySet(
                                    ImmutableList.of(ImmutableMap.of("kty", "oct", "kid", keyId, "k", encodedKey)),
                                    "temporary");
                            keySetId = Analytics.moshi().adapter(ClearKeyLocalResponse.class).toJson(clearKeySet).getBytes();
                        } else {
                            keySetId = null;
                        }

                        // A license that is not a URL, a JSON object or a single kid:key pair
                        // leaves keySetId null, and this throws NullPointerException out of
                        // startPlayer.
                        Objects.requireNonNull(keySetId);
                        itemBuilder.setDrmKeySetId(keySetId);

                        // The base64url kid must decode to at least 16 bytes; the first 8 and the
                        // next 8 are read as the UUID's high and low halves, and the factory
                        // receives the UUID string.
                        if (!StringUtils.isEmpty(keyId)) {
                            byte[] keyIdBytes = BaseEncoding.base64Url().decode(keyId);
                            long mostSignificantBits = ByteBuffer.wrap(keyIdBytes, 0, 8).getLong();
                            long leastSignificantBits = ByteBuffer.wrap(keyIdBytes, 8, 8).getLong();
                            sourceFactory.keyId = new UUID(mostSignificantBits, leastSignificantBits).toString();
                        }
                    }
                    licenseApplied = true;
                }

                if (licenseApplied) {
                    itemBuilder.setDrmUuid(drmInfo.getScheme());
                }
            } else if (drmInfo.getScheme() == C.WIDEVINE_UUID || drmInfo.getScheme() == C.PLAYREADY_UUID) {
                MediaSourceFactory.setLicenseUrl(itemBuilder, drmInfo.getLicense());
                itemBuilder.setDrmUuid(drmInfo.getScheme());
            }
        }

        MediaSource mediaSource = sourceFactory.createMediaSource(itemBuilder.build());

        /* Set start position. */
        if (initialPositionUs != C.TIME_UNSET) {
            // Restart paths pass C.TIME_UNSET, so the source is wrapped only when a caller asks
            // for a start position.
            LOG.debug("Forcing start pos to: {}", initialPositionUs);
            mediaSource = new ClippingSource(mediaSource, initialPositionUs);
        }

        // Preparing starts loading; playback begins once playWhenReady is set, as restartPlayer
        // does through resumePlayback.
        this.player.setMediaSource(mediaSource);
        this.player.prepare();
    }

    /**
     * Decides whether an error gets a recovery plan, stores it on the RecoverController and always
     * reports the error to listeners with that plan or null; returns true only when a plan is now
     * pending. Attempts are counted per time window, and once attemptCount reaches maxAttempts no
     * plan is made. While a plan is pending, further errors are reported without a new one.
     */
    public final boolean recoverFromError(Throwable error)
    {
        final RecoverController recover = this.recoverController;
        final Logger log = RecoverController.LOG;

        // Math.abs covers a firstAttemptTime later than now. Example: periodMs 60000, first
        // attempt at 10000 and an error at 75000 give 65000, so a new window starts with the count
        // at 0.
        long elapsed = Math.abs(SystemClock.uptimeMillis() - recover.firstAttemptTime);
        if (elapsed > recover.periodMs) {
            log.debug("Recovering period started");
            recover.firstAttemptTime = SystemClock.uptimeMillis();
            recover.attemptCount = 0;
        }

        RecoverPlan plan;
        // Example: with maxAttempts 3 and attemptCount 3 in the current window, even a recoverable
        // error gets no plan.
        if (recover.attemptCount >= recover.maxAttempts) {
            log.warn("Cannot recover from error. Maximum attempts are used.");
            plan = null;
        } else if (recover.recoverPlan == null) {
            // Type checks below use the unwrapped error, while the SSL, HTTP data source and
            // decoder checks search the cause chain of the original error.
            final Throwable finalError = ThrowableUnwrapper.unwrap(error);
            final RecoverController.RecoverListener listener = recover.listener;
            final boolean recoverOnErrors = recover.recoverOnErrors;

            // On OOM the player is released through onRecoveryFailed before the restart is
            // scheduled, so memory is freed first.
            if (finalError instanceof OutOfMemoryError) {
                if (recoverOnErrors) {
                    log.warn("Got OOM. Try to recover with player restart.");
                    listener.onRecoveryFailed();
                    recover.scheduleRecovery(finalError, true, 4);
                }
            } else if (finalError instanceof StreamEndedUnexpectedlyException) {
                if (recover.recoverOnStall) {
                    log.warn("Auto restart is enabled (on stream end). Try to recover.");
                    recover.scheduleRecovery(finalError, true, 2);
                }
            } else if ((finalError instanceof MediaStreamIsEmptyException) || (finalError instanceof MediaStreamIsHtmlException)) {
                if (recoverOnErrors) {
                    recover.scheduleRecovery(finalError, true, 3);
                }
            } else if (finalError instanceof UnexpectedMediaStreamTypeException) {
                UnexpectedMediaStreamTypeException exc = (UnexpectedMediaStreamTypeException) finalError;

                int expected = exc.expectedType;
                int received = exc.actualType;

                // Equal types would leave nothing to switch to, so the assertion rejects that
                // case.
                Assertions.checkState(expected != received);

                log.warn("Got stream type: {}. Expected: {}. Will try to recover", StreamTypeUtils.typeName(received), StreamTypeUtils.typeName(expected));

                // Unlike the scheduleRecovery branches, this one raises the attempt count and sets
                // the plan itself, and does not check recoverOnErrors. Example: with maxAttempts 3
                // and no earlier attempts the count becomes 1 and the plan records 2 remaining.
                int newAttemptCount = ++recover.attemptCount;
                recover.recoverPlan = new ErrorRecoverPlan(finalError, false, 2, exc.actualType, (recover.maxAttempts - newAttemptCount));

                // Seconds since the window opened; for example 2500 ms gives 2.5.
                double timestamp = (float) (SystemClock.uptimeMillis() - recover.firstAttemptTime) / 1000.0;
                log.debug("Schedule player recovering: {}. Time passed since 1st attempt: {}s", recover.recoverPlan, timestamp);
            } else if ((finalError instanceof HlsPlaylistTracker.PlaylistResetException) || (finalError instanceof HlsPlaylistTracker.PlaylistStuckException)) {
                if (recoverOnErrors) {
                    Uri uri = finalError instanceof HlsPlaylistTracker.PlaylistResetException
                            ? ((HlsPlaylistTracker.PlaylistResetException) finalError).url
                            : ((HlsPlaylistTracker.PlaylistStuckException) finalError).url;
                    log.warn("Got HLS manifest error for: {}", UriMasker.maskUri(uri));
                    recover.scheduleRecovery(finalError, true, 3);
                }
            } else if (finalError instanceof UnrecognizedInputFormatException) {
                if (recoverOnErrors) {
                    String msg = finalError.getMessage();
                    if (msg != null && msg.contains("EXTM3U")) {
                        log.warn("Got HLS manifest error for: {}", UriMasker.maskUri(((UnrecognizedInputFormatException) finalError).uri));
                        recover.scheduleRecovery(finalError, true, 3);
                    }
                }
            } else if (finalError instanceof BehindLiveWindowException) {
                if (recoverOnErrors) {
                    log.warn("Got BehindLiveWindowException. Try to recover.");
                    recover.scheduleRecovery(finalError, true, 3);
                }
            } else if (finalError instanceof ParserException) {
                if (recoverOnErrors) {
                    String msg = finalError.getMessage();
                    if (msg != null && msg.contains("Loading finished before preparation is complete")) {
                        log.warn("Got ParserException. Try to recover.");
                        recover.scheduleRecovery(finalError, true, 3);
                    }
                }
            } else if (finalError instanceof HttpDataSource.InvalidResponseCodeException) {
                if (recoverOnErrors) {
                    HttpDataSource.InvalidResponseCodeException httpError = (HttpDataSource.InvalidResponseCodeException) finalError;
                    int responseCode = httpError.responseCode;
                    // Every response code but 404 is retried, for example 403 or 503; a 404 is
                    // only logged.
                    boolean recoverOnHttpError = (responseCode != 404);
                    String responseMessage = httpError.responseMessage;
                    log.warn("Got HTTP {}{}. {}", responseCode,
                            (responseMessage != null ? " ".concat(responseMessage) : ""),
                            (recoverOnHttpError ? "Try to recover." : "Do not recover."));

                    if (recoverOnHttpError) {
                        recover.scheduleRecovery(finalError, true, 3);
                    }
                }
            } else if (ExceptionUtils.throwableOfType(error, SSLHandshakeException.class) != null) {
                log.warn("No recovers for SSL errors");
            } else {
                HttpDataSource.HttpDataSourceException httpException = (HttpDataSource.HttpDataSourceException) ExceptionUtils.throwableOfType(error,
                        HttpDataSource.HttpDataSourceException.class);
                if (httpException != null) {
                    if (recoverOnErrors) {
                        // Failures while closing the connection are not retried; other HTTP data
                        // source failures are.
                        boolean recoverable = (httpException.type != HttpDataSource.HttpDataSourceException.TYPE_CLOSE);

                        log.warn("Got {}. {}", httpException.getMessage(), (recoverable ? "Try to recover." : "Ignore"));
                        if (recoverable) {
                            recover.scheduleRecovery(httpException, true, 3);
                        }
                    }
                } else if (finalError instanceof FfmpegDecoderException && recoverOnErrors) {
                    log.warn("Got ffmpeg error. Try to recover.");
                    recover.scheduleRecovery(finalError, true, 4);
                } else {
                    // Without a surface, decoder errors and illegal argument or state errors get
                    // the plan logged as needing no restart. With a surface, decoder errors get a
                    // full recovery only when recoverOnErrors is set, and the other two get none.
                    boolean canRecover = listener.canRecover();
                    if (ExceptionUtils.throwableOfType(error, MediaCodecVideoDecoderException.class) != null) {
                        if (!canRecover) {
                            log.warn("Got decoder error. No active surface - no need to restart.");
                            recover.scheduleRecovery(error, false, 1);
                        } else if (recoverOnErrors) {
                            log.warn("Got decoder error. Try to recover.");
                            recover.scheduleRecovery(error, true, 4);
                        }
                    } else if (!canRecover
                            && ((finalError instanceof IllegalArgumentException) || (finalError instanceof IllegalStateException))) {
                        log.warn("Got {}. No active surface - no need to restart.", finalError.getClass().getSimpleName());
                        recover.scheduleRecovery(error, false, 1);
                    }
                }
            }

            // Whatever scheduleRecovery stored is the result; branches that scheduled nothing
            // leave it null.
            plan = recover.recoverPlan;
        } else {
            log.warn("There is active recover plan. Ignore.");
            plan = null;
        }

        // Listeners receive the original error, not the unwrapped one.
        this.notifyError(error, plan);

        return (plan != null);
    }

    /**
     * Tears down the current player and resets all per-player state so a later startPlayer starts
     * from scratch; does nothing without a player. Recovery counters, listeners and subscriptions
     * survive. mediaInfo is cleared, so callers that need it afterwards must save it first, as
     * onRecoveryFailed does.
     */
    public final void release() {

        if (player == null) {
            return;
        }

        LOG.trace("Releasing player controller internals");

        final SimpleExoPlayer player = this.player;
        // Listeners are told before anything is detached, while the player is still usable.
        for (Listener listener : listeners) {
            listener.onPlayerReleasing(player);
        }

        /* Player is releasing. No need to track audio change. Disable that. */
        try {
            // A failure here is logged so the rest of the teardown still runs.
            audioCapabilitiesReceiver.unregister();
        } catch (Exception e) {
            LOG.error("Error while unregistering audio capabilities receiver. Ignore\n", e);
        }

        if (sessionAdapter != null) {
            Assertions.checkState(this.player != null);
            sessionAdapter.release();
        }
        // Reset without updateTracks, so listeners get no onTracksChanged for the cleared state.
        tracksState = PlaybackSelection2.EMPTY;

        // Detached before release so the released player stops calling into this controller and
        // its dispatchers.
        player.removeAnalyticsListener(audioListener);
        player.removeListener(stateListener);
        player.removeListener(this);

        LOG.trace("Releasing ExoPlayer");
        player.release();
        // The released instance goes to the leak watcher; the controller drops its own reference
        // right after.
        LeakWatcher.watch(player, "Releasing ExoPlayer");
        this.player = null;

        mediaInfo = null;
        // Flags are reset directly, so listeners get no playing, buffering or first-frame
        // callbacks for the teardown; onPlayerReleasing is their only signal.
        playbackState = Player.STATE_IDLE;
        buffering = false;
        playing = false;
        renderedFirstFrame = false;

        LOG.trace("ExoPlayer released");
    }

    public final void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static final Logger LOG = LoggerFactory.getLogger("PlayerController");

    /**
     * Created only if debug logging was on when the class loaded, otherwise null, in which case
     * the constructor skips attaching it.
     */
    public static final BandwidthLogger debugListener = (LOG.isDebugEnabled() ? new BandwidthLogger() : null);

    /**
     * Last stream started or restored; restartWith falls back to it when given null.
     */
    public MediaSourceInfo mediaInfo;
    public Uri uri;
    /**
     * Applied to each newly created player; canRecover checks it.
     */
    public Surface surface;
    /**
     * These flags mirror player state and change through their setters, which notify listeners
     * only on change; release resets them silently.
     */
    public boolean buffering;
    public boolean playing;
    public boolean renderedFirstFrame;
    public PlayerStateListener sessionAdapter;
    public SimpleExoPlayer player;
    public final SharedConfig config = Analytics.remoteConfig();
    public final MemoryTroubleshooter memoryDumper = Analytics.instance.component.getMemoryTroubleshooter();
    /**
     * Copy-on-write so a listener may add or remove listeners while a notification loop is
     * running.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    public final DisposableBag disposables = new DisposableBag(0);
    /**
     * Current tracks and selections; replaced only when a different state arrives or by release.
     */
    public PlaybackSelection2 tracksState = PlaybackSelection2.EMPTY;
    /**
     * Only read in startPlayer when a new player is created.
     */
    public float volume = 1.0F;
    /**
     * Last state seen by onPlaybackStateChanged, used to drop repeats; release sets it back to
     * IDLE.
     */
    public int playbackState = Player.STATE_IDLE;
    public final Context context;
    public final PlayerSettings playerSettings;
    public boolean autoPlay;
    public final RecoverController recoverController;
    public final boolean debugHttpLogging;
    public final DefaultBandwidthMeter bandwidthMeter;
    public final MediaSourceFactory mediaSourceFactory;
    public final PlayerLoadController eventHandler;
    public final DefaultRenderersFactory renderersFactory;
    public final DisablableTrackSelector trackSelector;
    public final EventDispatcher audioListener;
    public final TrackListForwarder stateListener;
    public final AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    /**
     * Callbacks fired from the player's events and from the controller's own start, restart,
     * recovery and release paths; onPlayerError carries the recovery plan made for the error, or
     * null.
     */
    public interface Listener
    {
        void onPlayerError(Throwable throwable, RecoverPlan recoverPlan);

        void onPlayerReleasing(SimpleExoPlayer player);

        void onPlayingChanged(boolean on);

        void onCues(List<Cue> cues);

        void onFirstFrameRendered();

        void onBufferingChanged(boolean on);

        void onMediaInfoChanged(MediaSourceInfo msi);

        void onTracksChanged(PlaybackSelection2 tracks);

        void onVideoSizeChanged();

        void onPlayerCreated(SimpleExoPlayer player);

        void onLoadStarted(com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.LoadErrorInfo dataSpec, long bytesLoaded);
    }
}
