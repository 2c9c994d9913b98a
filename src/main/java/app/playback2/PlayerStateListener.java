/*
 * Turns player, analytics and dispatcher callbacks into Rx relays and timer streams that other
 * code can subscribe to. Most analytics callbacks first call onPositionDiscontinuityCompleted,
 * which refills the shared window and period scratch objects and republishes lastPositionMs, then
 * push their own value into one relay. The constructor builds two tick streams, positionStream on
 * 500 ms ticks and positionReporter on 5 second ticks, each mapping ticks through Mapper with this
 * listener. onMediaInfoChanged and onPlayerCreated reset groups of relays to their defaults.
 * release detaches from the player, the SimpleExoPlayer and the session manager, which the caller
 * must have assigned to the public fields.
 */
package app.playback2;



import app.playback.MediaSourceInfo;
import app.playback.PlaybackSelection2;
import app.playback.PlayerController;
import app.playback.RecoverPlan;

import app.logging.EventDispatcher;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.ReplaySubject;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;







/**
 * Collects player, analytics and dispatcher callbacks into relays that hold the latest values.
 */
public final class PlayerStateListener implements
  PlayerController.Listener, AnalyticsListener, EventDispatcher.Listener {

  /**
   * Within this class its only use is as the value of NO_INDEX.
   */
  public static final Integer UNSET = -1;
  /** The allocated-bytes tick value when no player exists; the same value as UNSET. */
  public static final Integer NO_INDEX = UNSET;

  // ---- values from the latest player event -------------------

  public final BehaviorRelay<Integer> pendingCount;
  /**
   * Mirrors the flag of the latest onIsLoadingChanged; starts false.
   */
  public final BehaviorRelay<Boolean> isLoading;
  /**
   * Set true by onRenderedFirstFrame and back to false by onMediaInfoChanged, so it reads true
   * from the first rendered frame of the current media on.
   */
  public final BehaviorRelay<Boolean> isRendering;
  /**
   * Set true when a seek starts and false by onPositionDiscontinuity only when its last argument
   * is 1; other discontinuities leave it true.
   */
  public final BehaviorRelay<Boolean> isRebuffering;
  /** Speed of the latest playback parameters. */
  public final BehaviorRelay<Float> volume;
  /** Default times followed by mapped ticks every 500 ms. */
  public final Flowable<PlaybackTimes> positionStream;
  /**
   * Holds PlaybackStatus.DEFAULT until the first onTimelineChanged, then the WindowInfo built from
   * the window that call read.
   */
  public final BehaviorRelay<PlaybackStatus> playbackStatus;
  /**
   * Holds the PeriodInfo built in onTimelineChanged from the period's duration and position in its
   * window, both in ms; starts with Period.DEFAULT_PERIOD.
   */
  public final BehaviorRelay<Period> bufferedRange;
  /** The last playback error, or its cause when there is one. */
  public final BehaviorRelay<Optional<Throwable>> playbackError;
  /** Offset between now and the event's playback position in its window, or TIME_UNSET. */
  public final BehaviorRelay<Long> lastPositionMs;
  /**
   * STARTED, COMPLETED, ERROR or CANCELED from the matching load callbacks, IDLE at start and
   * after onMediaInfoChanged; the most recent load event wins, whichever load it came from.
   */
  public final BehaviorRelay<TaskState> playerState;
  /**
   * Latest BandwidthSample from onBandwidthEstimate, or Bandwidth.EMPTY_BANDWIDTH before any.
   */
  public final BehaviorRelay<Bandwidth> decoderStats;
  /**
   * Selection pushed by onTracksChanged(PlaybackSelection2); cleared to EMPTY when media info
   * changes.
   */
  public final BehaviorRelay<PlaybackSelection2> mediaFormat;
  /**
   * Created without a default, so subscribers receive nothing until the first onVolumeChanged
   * stores its float argument here.
   */
  public final BehaviorRelay<Float> playbackSpeed;
  /**
   * Name passed to onVideoDecoderInitialized; empty string at start and after onPlayerCreated.
   */
  public final BehaviorRelay<String> mediaId;
  /**
   * True from onAudioEnabled until onAudioDisabled; reset to false by onPlayerCreated.
   */
  public final BehaviorRelay<Boolean> isSuppressed;
  /**
   * Name passed to onAudioDecoderInitialized; empty string at start and after onPlayerCreated.
   */
  public final BehaviorRelay<String> mimeType;
  /**
   * True from onVideoEnabled until onVideoDisabled; reset to false by onPlayerCreated.
   */
  public final BehaviorRelay<Boolean> isPlayWhenReady;

  /**
   * Assigned from outside; release treats null here as nothing to detach and skips the other two
   * fields as well.
   */
  public PlayerController player;
  /**
   * release unregisters it only when it is a SimpleExoPlayer and clears it in any case.
   */
  public ExoPlayer mediaSource;
  /**
   * Must be non-null whenever player is non-null, because release calls requireNonNull on it after
   * detaching from the player.
   */
  public EventDispatcher sessionManager;
  /**
   * Captured once at construction and emitted unchanged to every subscriber.
   */
  public final Single platformInfo = Single.just(Util.DEVICE_DEBUG_INFO);
  public final Single playerVersion = Single.just(ExoPlayerLibraryInfo.VERSION);
  /**
   * fromCallable is cold and nothing caches it, so each subscription runs a new InitTask call on
   * the io scheduler.
   */
  public final Single scheduler;
  /**
   * Replays to new subscribers the log and error strings received in the last 5 seconds, aged on
   * the computation scheduler; the bound is by time, not by count.
   */
  public final ReplaySubject<String> logSubject;

  /**
   * Receives DroppedFrames from onDroppedVideoFrames; a PublishRelay keeps nothing, so only
   * subscribers present at that moment see each event.
   */
  public final PublishRelay<DroppedFramesBase> seekEvents;
  /** Mapped ticks every 5 seconds. */
  public final Flowable positionReporter;

  public PlayerStateListener() {
    final InitTask call = new InitTask(0);
    scheduler = Single.fromCallable(call).subscribeOn(Schedulers.io());
    final TimeUnit unit = TimeUnit.SECONDS;
    final Scheduler timerScheduler = Schedulers.computation();
    logSubject = ReplaySubject.createWithTime(5L, unit, timerScheduler);
    // Same value onMediaInfoChanged publishes again when media changes.
    pendingCount = BehaviorRelay.createDefault(1);
    final Boolean no = Boolean.FALSE;
    isLoading = BehaviorRelay.createDefault(no);
    isRendering = BehaviorRelay.createDefault(no);
    isRebuffering = BehaviorRelay.createDefault(no);

    volume = BehaviorRelay.createDefault(1.0F);
    // This relay gets PlaybackTimes.DEFAULT and is never fed afterwards, so it gives each
    // subscriber that one value and never completes.
    final Flowable defaultTimes = BehaviorRelay.createDefault(PlaybackTimes.DEFAULT).toFlowable(BackpressureStrategy.LATEST);
    final Flowable ticks = Flowable.interval(500L, TimeUnit.MILLISECONDS, timerScheduler);
    // Ticks drop to the latest when the main thread lags behind, then are mapped on the main
    // thread by Mapper with this listener.
    final ImmutableList sources = ImmutableList.of(defaultTimes,
        ticks.onBackpressureLatest().observeOn(AndroidSchedulers.mainThread()).map(new Mapper(this, 0)));
    if (sources == null) {
      throw new NullPointerException("source is null");
    }
    // fromIterable followed by flatMap with identity merges both sources: a subscriber first gets
    // PlaybackTimes.DEFAULT, then one mapped value every 500 ms, and the stream never completes.
    final Flowable merged = Flowable.fromIterable(sources);
    final Function mapper = Functions.identity();
    final int bufferSize = Flowable.bufferSize();
    positionStream = merged.flatMap(mapper, false, bufferSize, bufferSize);

    playbackStatus = BehaviorRelay.createDefault(PlaybackStatus.DEFAULT);
    bufferedRange = BehaviorRelay.createDefault(Period.DEFAULT_PERIOD);
    playbackError = BehaviorRelay.createDefault(Optional.absent());
    // No default: stays empty until the first analytics callback runs
    // onPositionDiscontinuityCompleted.
    lastPositionMs = BehaviorRelay.create();
    playerState = BehaviorRelay.createDefault(TaskState.IDLE);
    decoderStats = BehaviorRelay.createDefault(Bandwidth.EMPTY_BANDWIDTH);
    mediaFormat = BehaviorRelay.createDefault(PlaybackSelection2.EMPTY);

    playbackSpeed = BehaviorRelay.create();
    mediaId = BehaviorRelay.createDefault("");
    isSuppressed = BehaviorRelay.createDefault(no);
    mimeType = BehaviorRelay.createDefault("");
    isPlayWhenReady = BehaviorRelay.createDefault(no);

    seekEvents = PublishRelay.create();

    // Shares the computation scheduler but, unlike positionStream, is not moved to the main thread
    // and has no default first value.
    final Flowable reportTicks = Flowable.interval(5L, unit, timerScheduler);
    positionReporter = reportTicks.onBackpressureLatest().map(new Mapper(this, 1));
  }

  /** Reset media attrs (ID, suppression, type, play-when-ready). */
  @Override
  public void onPlayerCreated(final SimpleExoPlayer exoPlayer) {
    // The argument is not used; any new player resets these four relays the same way.
    mediaId.accept("");
    final Boolean no = Boolean.FALSE;
    isSuppressed.accept(no);
    mimeType.accept("");
    isPlayWhenReady.accept(no);
  }

  /** Unregister from the player, the media source and the session manager. */
  public void release() {
    final var player = this.player;
    // Returns here when no player is set, including on a second release, without touching
    // mediaSource or sessionManager.
    if (player == null) return;
    player.removeListener(this);
    this.player = null;
    final var mediaSource = this.mediaSource;
    // Only a SimpleExoPlayer source is unregistered. Any other source is just cleared.
    if (mediaSource instanceof SimpleExoPlayer) {
      ((SimpleExoPlayer) mediaSource).removeAnalyticsListener(
          this);
    }
    this.mediaSource = null;
    final var sessionManager = this.sessionManager;
    // Throws NullPointerException if a player was set without a session manager; by then the
    // player and media source are already detached and cleared.
    Objects.requireNonNull(sessionManager);
    // Removes this listener from the dispatcher's public listener collection directly.
    sessionManager.listeners.remove(
        this);
    this.sessionManager = null;
  }

  /**
   * Scratch objects that every position update overwrites. onTimelineChanged reads them after its own
   * update, so that update must happen first.
   */
  public final Timeline.Window window = new Timeline.Window();
  public final Timeline.Period period = new Timeline.Period();

  /** Publish the offset between now and the event's playback position in its window. */
  public void onPositionDiscontinuityCompleted(AnalyticsListener.EventTime time) {
    final boolean empty = time.timeline.isEmpty();
    // Same value as C.TIME_UNSET; published whenever no offset can be computed.
    final Long unset = -9223372036854775807L;
    if (!empty) {
      final Timeline timeline = time.timeline;
      // Fills the shared window in place; onTimelineChanged reads it right after this call
      // returns.
      timeline.getWindow(time.windowIndex, window);
      final MediaSource.MediaPeriodId periodId = time.mediaPeriodId;
      if (periodId != null) {
        // Without a period id the period keeps its last lookup, and onTimelineChanged publishes
        // those stale values.
        timeline.getPeriodByUid(periodId.periodUid, period);
      }
      // A window without a wall-clock start gives no offset, so TIME_UNSET is published instead.
      if (window.windowStartTimeMs == C.TIME_UNSET) {
        lastPositionMs.accept(unset);
      } else {
        // For example, if the current unix time is 100000, windowStartTimeMs 40000 and position 5000, the
        // published offset is 55000.
        lastPositionMs.accept(Util.getNowUnixTimeMs(window.elapsedRealtimeEpochOffsetMs) - window.windowStartTimeMs - time.currentPlaybackPositionMs);
      }
    } else {
      // An empty timeline leaves window and period holding the previous event's values.
      lastPositionMs.accept(unset);
    }
  }

  @Override public void onAudioDecoderInitialized(AnalyticsListener.EventTime time, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    // Refreshes the position offset first, as the analytics callbacks below also do, then stores
    // the audio decoder name as mimeType.
    onPositionDiscontinuityCompleted(time);
    mimeType.accept(decoderName);
  }

  @Override public void onShuffleModeChanged(AnalyticsListener.EventTime time, boolean shuffleModeEnabled) {
  }

  @Override public void onDrmKeysLoaded(AnalyticsListener.EventTime time) {
  }

  @Override public void onAudioInputFormatChanged(AnalyticsListener.EventTime time, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
  }

  @Override public void onDrmSessionManagerError(AnalyticsListener.EventTime time, Exception cause) {
  }

  @Override public void onFirstFrameRendered() {
  }

  @Override public void onPlayerError(Throwable cause, RecoverPlan recovery) {
  }

  @Override public void onVideoSizeChanged() {
  }

  @Override public void onLoadCompleted(AnalyticsListener.EventTime time, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.COMPLETED);
  }

  @Override public void onDroppedVideoFrames(AnalyticsListener.EventTime time, int droppedFrames, long elapsedMs) {
    onPositionDiscontinuityCompleted(time);
    // Pairs the dropped count with the elapsed time over which those frames were counted.
    final var transition = new DroppedFrames(droppedFrames , elapsedMs);
    seekEvents.accept(transition);
  }

  @Override public void onVideoDisabled(AnalyticsListener.EventTime time, DecoderCounters decoderCounters) {
    onPositionDiscontinuityCompleted(time);
    // Disabling video clears isPlayWhenReady; onVideoEnabled sets it again.
    isPlayWhenReady.accept(false);
  }

  @Override public void onLoadStarted(AnalyticsListener.EventTime time, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.STARTED);
  }

  @Override public void onRenderedFirstFrame(AnalyticsListener.EventTime time,
      Object output, long renderTimeMs) {
    onPositionDiscontinuityCompleted(time);
    isRendering.accept(true);
  }

  @Override public void onSeekStarted(AnalyticsListener.EventTime time) {
    onPositionDiscontinuityCompleted(time);
    isRebuffering.accept(true);
  }

  @Override public void onVideoFrameProcessingOffset(AnalyticsListener.EventTime time, long totalProcessingOffsetUs, int frameCount) {
  }

  /**
   * Ignored; like the other empty callbacks it does not refresh lastPositionMs.
   */
  @Override public void onIsPlayingChanged(AnalyticsListener.EventTime time, boolean isPlaying) {
  }

  @Override public void onSkipSilenceEnabledChanged(AnalyticsListener.EventTime time, boolean shuffleModeEnabled) {
  }

  @Override public void onVideoDecoderInitialized(AnalyticsListener.EventTime time, String audioVideoId, long initializedTimestampMs, long initializationDurationMs) {
    onPositionDiscontinuityCompleted(time);
    mediaId.accept(audioVideoId);
  }

  @Override public void onPlaybackParametersChanged(AnalyticsListener.EventTime time, PlaybackParameters playbackParameters) {
    onPositionDiscontinuityCompleted(time);
    // Only the speed is kept; the pitch in the same parameters is dropped.
    final Float playbackSpeed = playbackParameters.speed;
    volume.accept(playbackSpeed);
  }

  @Override public void onPlayWhenReadyChanged(AnalyticsListener.EventTime time, boolean previousFetch, int blackoutTimeMs) {
  }

  @Override public void onDrmKeysRestored(AnalyticsListener.EventTime time) {
  }

  @Override public void onAudioUnderrun(AnalyticsListener.EventTime time, int discontinuities, long waitMs, long extraDurationMs) {
  }

  @Override
  public void onTimelineChanged(AnalyticsListener.EventTime time, int timelineChangeReason) {
    // Must run before the reads below, since it refills window and period from this event's
    // timeline.
    onPositionDiscontinuityCompleted(time);
    // C.usToMs keeps TIME_UNSET as is and otherwise divides by 1000, so a duration of 12345678 us
    // becomes 12345 ms.
    final var info =
        new WindowInfo(
            window.windowStartTimeMs,
            C.usToMs(window.durationUs),
            window.isDynamic,
            window.isLive,
            window.isSeekable
        );
    final var status =
        new PeriodInfo(C.usToMs(period.durationUs), C.usToMs(period.positionInWindowUs));
    // The two relays update one after the other, so a subscriber to both can briefly see the new
    // window with the old period.
    playbackStatus.accept(info);
    bufferedRange.accept(status);
  }

  @Override public void onPlaybackStateChanged(AnalyticsListener.EventTime time, int pendingCount) {
    onPositionDiscontinuityCompleted(time);
    // The player's state integer goes into pendingCount.
    this.pendingCount.accept(pendingCount);
  }

  @Override public void onVideoEnabled(AnalyticsListener.EventTime time, DecoderCounters decoderCounters) {
    onPositionDiscontinuityCompleted(time);
    isPlayWhenReady.accept(true);
  }

  @Override public void onBufferingChanged(boolean isLoading) {
  }

  @Override public void onPositionDiscontinuity(AnalyticsListener.EventTime time, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int playbackState) {
    onPositionDiscontinuityCompleted(time);
    // Only an argument of exactly 1 ends the rebuffering flag set by onSeekStarted.
    if (playbackState == 1) isRebuffering.accept(false);
  }

  @Override public void onAudioSessionIdChanged(AnalyticsListener.EventTime time, int decoderCounterType) {
  }

  /**
   * Clears per-media relays; decoder names and the audio and video flags are left for
   * onPlayerCreated to reset.
   */
  @Override public void onMediaInfoChanged(MediaSourceInfo event) {
    mediaFormat.accept(PlaybackSelection2.EMPTY);
    pendingCount.accept(1);
    isRendering.accept(false);
    playbackError.accept(Optional.absent());
    playerState.accept(TaskState.IDLE);
  }

  @Override public void onVideoInputFormatChanged(AnalyticsListener.EventTime time, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
  }

  @Override public void onVolumeChanged(AnalyticsListener.EventTime time, float playbackSpeed) {
    onPositionDiscontinuityCompleted(time);
    this.playbackSpeed.accept(playbackSpeed);
  }

  @Override public void onMediaItemTransition(AnalyticsListener.EventTime time, MediaItem mediaItem, int reason) {
  }

  @Override public void onRepeatModeChanged(AnalyticsListener.EventTime time, int playbackState) {
  }

  @Override public void onTracksChanged(PlaybackSelection2 format) {
    // Unlike the analytics onTracksChanged overload further down, this one stores the selection.
    mediaFormat.accept(format);
  }

  @Override public void onDownstreamFormatChanged(AnalyticsListener.EventTime time,
      MediaLoadData trackSelections) {
  }

  @Override public void onAudioPositionAdvancing(AnalyticsListener.EventTime time, long playoutStartSystemTimeMs) {
  }

  @Override public void onPlayerReleasing(SimpleExoPlayer mediaSource) {
  }

  @Override public void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo listener, long value) {
  }

  @Override
  public void onLog(String source) {
    // Log lines and errors share one subject, so subscribers cannot tell them apart.
    logSubject.onNext(source);
  }

  @Override
  public void onError(String periodUid) {
    logSubject.onNext(periodUid);
  }

  @Override
  public void onIsLoadingChanged(AnalyticsListener.EventTime time, boolean isLoading) {
    onPositionDiscontinuityCompleted(time);
    this.isLoading.accept(isLoading);
  }

  @Override
  public void onLoadError(AnalyticsListener.EventTime time, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException cause, boolean wasCanceled) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.ERROR);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime time, int reason) {
  }

  @Override
  public void onPlayerError(AnalyticsListener.EventTime time, PlaybackException error) {
    onPositionDiscontinuityCompleted(time);
    // Unwraps one level: a PlaybackException with a cause publishes that cause, otherwise the
    // exception itself.
    this.playbackError.accept(
        Optional.of(
            error.getCause() == null ? error : error.getCause()));
  }

  @Override
  public void onVideoSizeChanged(AnalyticsListener.EventTime time, VideoSize videoSize) {
  }

  @Override
  public void onDrmSessionAcquired(AnalyticsListener.EventTime time, int state) {
  }

  @Override
  public void onDrmKeysRemoved(AnalyticsListener.EventTime time) {
  }

  @Override
  public void onSurfaceSizeChanged(AnalyticsListener.EventTime time, int width, int height) {
  }

  @Override
  public void onAudioDecoderReleased(AnalyticsListener.EventTime time, String decoderName) {
  }

  @Override
  public void onTracksChanged(AnalyticsListener.EventTime time, Tracks metadata) {
  }

  @Override
  public void onUpstreamDiscarded(AnalyticsListener.EventTime time, MediaLoadData trackInfo) {
  }

  @Override
  public void onPlayingChanged(boolean b) {
  }

  @Override
  public void onDrmSessionReleased(AnalyticsListener.EventTime time) {
  }

  @Override
  public void onVideoDecoderReleased(AnalyticsListener.EventTime time, String decoderName) {
  }

  @Override
  public void onBandwidthEstimate(AnalyticsListener.EventTime time, int intervalMs, long bytes, long estimate) {
    onPositionDiscontinuityCompleted(time);
    // Stores the interval, transferred bytes and estimate as given, with no averaging.
    decoderStats.accept(new BandwidthSample(intervalMs, bytes, estimate));
  }

  @Override
  public void onPlayerErrorChanged(AnalyticsListener.EventTime time, PlaybackException error) {
  }

  @Override
  public void onPlayerReleased(AnalyticsListener.EventTime time) {
  }

  @Override
  public void onAudioDisabled(AnalyticsListener.EventTime time, DecoderCounters decoderCounters) {
    onPositionDiscontinuityCompleted(time);
    // Disabling audio clears isSuppressed; onAudioEnabled sets it again.
    isSuppressed.accept(false);
  }

  @Override
  public void onLoadCanceled(AnalyticsListener.EventTime time, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    onPositionDiscontinuityCompleted(time);
    // A canceled load overwrites whatever state an earlier load left, even COMPLETED.
    playerState.accept(TaskState.CANCELED);
  }

  @Override
  public void onAudioEnabled(AnalyticsListener.EventTime time, DecoderCounters decoderCounters) {
    onPositionDiscontinuityCompleted(time);
    isSuppressed.accept(true);
  }

  @Override
  public void onMetadata(AnalyticsListener.EventTime time, Metadata metadata) {
  }

  @Override
  public void onCues(List messages) {
  }

  @Override
  public void onAudioAttributesChanged(AnalyticsListener.EventTime time, AudioAttributes audioAttributes) {
  }
}
