package app.playback2;

import android.view.Surface;

import bi.r_2;

import app.playback.MediaSourceInfo;
import app.playback.PlaybackSelection2;
import app.playback.PlayerController;
import app.playback.RecoverPlan;

import app.logging.EventDispatcher;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import mh.b0_2;
import mh.c0_2;

import ra.p_2;

import sb.h1_2;
import sb.z_2;

import app.dispatch3.k0_2;
import app.dispatch3.m0_2;

import wh.f0_2;
import wh.i0_2;
import wh.n0_2;
import wh.x_2;

import x8.b_2;

/**
 * Collects player, analytics and dispatcher callbacks into relays that hold the latest values.
 */
public final class PlayerStateListener implements
  PlayerController.Listener, b_2, EventDispatcher.Listener {

  public static final Integer UNSET = -1;

  // ---- values from the latest player event -------------------

  public final gg.b_2<Integer> pendingCount;
  public final gg.b_2<Boolean> isLoading;
  public final gg.b_2<Boolean> isRendering;
  public final gg.b_2<Boolean> isRebuffering;
  /** Speed of the latest playback parameters. */
  public final gg.b_2<Float> volume;
  /** Default times followed by mapped ticks every 500 ms. */
  public final mh.h_2<PlaybackTimes> positionStream;
  public final gg.b_2<PlaybackStatus> playbackStatus;
  public final gg.b_2<PeriodStatus> bufferedRange;
  /** The last playback error, or its cause when there is one. */
  public final gg.b_2<rb.i_2<Throwable>> playbackError;
  /** Offset between now and the event's playback position in its window, or TIME_UNSET. */
  public final gg.b_2<Long> lastPositionMs;
  public final gg.b_2<TaskState> playerState;
  public final gg.b_2<Bandwidth> decoderStats;
  public final gg.b_2<PlaybackSelection2> mediaFormat;
  public final gg.b_2<Float> playbackSpeed;
  public final gg.b_2<String> mediaId;
  public final gg.b_2<Boolean> isSuppressed;
  public final gg.b_2<String> mimeType;
  public final gg.b_2<Boolean> isPlayWhenReady;

  public PlayerController player;
  public w8.j_2 mediaSource;
  public EventDispatcher sessionManager;
  public final r_2 platformInfo = c0_2.j(p_2.e);
  public final r_2 playerVersion = c0_2.j("2.12.3");
  public final bi.w_2 scheduler;
  public final ni.c_2<String> logSubject;

  public final gg.c_2<DroppedFramesBase> seekEvents;
  /** Mapped ticks every 5 seconds. */
  public final i0_2 positionReporter;

  public PlayerStateListener() {
    final BackgroundCall call = new BackgroundCall(0);
    scheduler = new bi.c_2(call, 2).n(mi.a_2.c);
    final TimeUnit unit = TimeUnit.SECONDS;
    final b0_2 timerScheduler = mi.a_2.b;
    logSubject = new ni.c_2<>(new ni.c_2.d<>(timerScheduler, unit));
    pendingCount = gg.b_2.T(1);
    final Boolean no = Boolean.FALSE;
    isLoading = gg.b_2.T(no);
    isRendering = gg.b_2.T(no);
    isRebuffering = gg.b_2.T(no);

    volume = gg.b_2.T(1.0F);
    // The position stream first emits the default times, then one mapped value on every 500 ms
    // tick.
    final mh.h_2 defaultTimes = gg.b_2.T(PlaybackTimes.DEFAULT).O(5);
    final f0_2 ticks = mh.h_2.r(500L, TimeUnit.MILLISECONDS, timerScheduler);
    final h1_2 sources = z_2.Z(defaultTimes,
        new n0_2<>(ticks).u(nh.b_2.a()).t(new PlayerStateMapper(this, 0)));
    // A null result fails here with a NullPointerException before any stream is merged.
    if (sources == null) {
      throw new NullPointerException("source is null");
    }
    final mh.h_2 merged = new x_2<>(sources);
    final sh.a_2.m_2 mapper = sh.a_2.a;
    final int bufferSize = mh.h_2.a;
    positionStream = merged.m(mapper, false, bufferSize, bufferSize);

    playbackStatus = gg.b_2.T(PlaybackStatus.DEFAULT);
    bufferedRange = gg.b_2.T(PeriodStatus.DEFAULT);
    playbackError = gg.b_2.T(rb.a_2.a);
    lastPositionMs = new gg.b_2<>();
    playerState = gg.b_2.T(TaskState.IDLE);
    decoderStats = gg.b_2.T(Bandwidth.DEFAULT);
    mediaFormat = gg.b_2.T(PlaybackSelection2.EMPTY);

    playbackSpeed = new gg.b_2<>();
    mediaId = gg.b_2.T("");
    isSuppressed = gg.b_2.T(no);
    mimeType = gg.b_2.T("");
    isPlayWhenReady = gg.b_2.T(no);

    seekEvents = new gg.c_2<>();

    // Reuses the seconds unit from above, so the reporter ticks every 5 seconds on the same timer
    // scheduler as the position ticks.
    final f0_2 reportTicks = mh.h_2.r(5L, unit, timerScheduler);
    positionReporter = new n0_2<>(reportTicks).t(new PlayerStateMapper(this, 1));
  }

  /** Reset media attrs (ID, suppression, type, play-when-ready). */
  @Override
  public void onPlayerAttached(final k0_2 exoPlayer) {
    // A newly attached player starts with cleared media attributes. All other relays keep their
    // values.
    mediaId.accept("");
    final Boolean no = Boolean.FALSE;
    isSuppressed.accept(no);
    mimeType.accept("");
    isPlayWhenReady.accept(no);
  }

  /** Unregister from the player, the media source and the session manager. */
  public void release() {
    final var player = this.player;
    // A second call finds the player already null and returns, so repeated calls do nothing.
    if (player == null) return;
    player.removeListener(this);
    this.player = null;
    final var mediaSource = this.mediaSource;
    // Only a k0_2 source is unregistered. Any other source is just cleared.
    if (mediaSource instanceof k0_2) {
      ((k0_2) mediaSource).l.a.remove(
          this);
    }
    this.mediaSource = null;
    final var sessionManager = this.sessionManager;
    // Throws NullPointerException if a player was set without a session manager. By then the
    // player and source are already cleared.
    Objects.requireNonNull(sessionManager);
    sessionManager.listeners.remove(
        this);
    this.sessionManager = null;
  }

  /**
   * Scratch objects that every position update overwrites. k0 reads them right after its own
   * update, so that update must happen first.
   */
  public final m0_2.c_2 window = new m0_2.c_2();
  public final m0_2.b_2 period = new m0_2.b_2();

  /** Publish the offset between now and the event's playback position in its window. */
  public void onPositionDiscontinuityCompleted(b_2.a_2 time) {
    // An empty timeline has no window to look up, so the offset is published as unset.
    final boolean empty = time.b.o();
    // Long.MIN_VALUE + 1, the same unset value the window start is compared against below.
    final Long unset = -9223372036854775807L;
    if (!empty) {
      final m0_2 timeline = time.b;
      timeline.l(time.c, window);
      final com.google.android.exoplayer2.source.i_2.a_2 periodId = time.d;
      if (periodId != null) {
        // Without a period id the period keeps the values from its last lookup, and k0 publishes
        // those stale values.
        timeline.g(periodId.a, period);
      }
      // Subtracting an unset window start would give a meaningless offset, so the unset value is
      // passed on instead.
      if (window.f == -9223372036854775807L) {
        lastPositionMs.accept(unset);
      } else {
        // For example, if p_2.t(window.g) gives 100000, window.f is 40000 and time.i is 5000, the
        // published offset is 55000.
        lastPositionMs.accept(p_2.t(window.g) - window.f - time.i);
      }
    } else {
      lastPositionMs.accept(unset);
    }
  }

  @Override public void A(b_2.a_2 time, String decoderName) {
    onPositionDiscontinuityCompleted(time);
    mimeType.accept(decoderName);
  }

  @Override public void a(b_2.a_2 time, boolean shuffleModeEnabled) {
  }

  @Override public void b(b_2.a_2 time) {
  }

  @Override public void B(b_2.a_2 time, w8.r_2 format) {
  }

  @Override public void C(b_2.a_2 time, Exception cause) {
  }

  @Override public void D() {
  }

  @Override public void onError(Throwable cause, RecoverPlan recovery) {
  }

  @Override public void F() {
  }

  @Override public void G(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.COMPLETED);
  }

  @Override public void H(int droppedFrames, long elapsedMs, b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    final var transition = new DroppedFrames(droppedFrames , elapsedMs);
    seekEvents.accept(transition);
  }

  @Override public void I(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    isPlayWhenReady.accept(false);
  }

  @Override public void d(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.STARTED);
  }

  @Override public void e(b_2.a_2 time,
      Surface surface) {
    onPositionDiscontinuityCompleted(time);
    isRendering.accept(true);
  }

  @Override public void f(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    isRebuffering.accept(true);
  }

  @Override public void g(b_2.a_2 time, int outputMode, int priority) {
  }

  @Override public void h() {
  }

  @Override public void o(b_2.a_2 time, boolean shuffleModeEnabled) {
  }

  @Override public void i(b_2.a_2 time, String audioVideoId) {
    onPositionDiscontinuityCompleted(time);
    mediaId.accept(audioVideoId);
  }

  @Override public void i0(b_2.a_2 time, w8.b0_2 playbackParameters) {
    onPositionDiscontinuityCompleted(time);
    final Float playbackSpeed = playbackParameters.a;
    volume.accept(playbackSpeed);
  }

  @Override public void j(b_2.a_2 time, boolean previousFetch, int blackoutTimeMs) {
  }

  @Override public void j0(b_2.a_2 time) {
  }

  @Override public void k(b_2.a_2 time, int discontinuities, long waitMs, long extraDurationMs) {
  }

  @Override
  public void k0(b_2.a_2 time, int timelineChangeReason) {
    // Must run first, because it refreshes window and period, and both info objects below are
    // built from them.
    onPositionDiscontinuityCompleted(time);
    final var info =
        new WindowInfo(
            window.f,
            w8.f_2.b(window.o),
            window.i,
            window.j,
            window.h
        );
    final var status =
        new PeriodInfo(w8.f_2.b(period.d), w8.f_2.b(period.e));
    // The window status is published before the period range, so a reader of both sees the range
    // change second.
    playbackStatus.accept(info);
    bufferedRange.accept(status);
  }

  @Override public void l(b_2.a_2 time, int pendingCount) {
    onPositionDiscontinuityCompleted(time);
    this.pendingCount.accept(pendingCount);
  }

  @Override public void l0(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    isPlayWhenReady.accept(true);
  }

  @Override public void m(boolean isLoading) {
  }

  @Override public void n(b_2.a_2 time, int playbackState) {
    onPositionDiscontinuityCompleted(time);
    // Only playback state 1 clears the rebuffering flag. Other states leave it as it was.
    if (playbackState == 1) isRebuffering.accept(false);
  }

  @Override public void p(b_2.a_2 time, int decoderCounterType) {
  }

  @Override public void onSourceChanged(MediaSourceInfo event) {
    // A new source restores the constructor values of selection, pending count, rendering, error
    // and state. Loading, rebuffering, suppression and position relays are left unchanged.
    mediaFormat.accept(PlaybackSelection2.EMPTY);
    // Matches the starting value of 1 given in the constructor.
    pendingCount.accept(1);
    isRendering.accept(false);
    playbackError.accept(rb.a_2.a);
    playerState.accept(TaskState.IDLE);
  }

  @Override public void r(b_2.a_2 time, w8.r_2 format) {
  }

  @Override public void s(b_2.a_2 time, float playbackSpeed) {
    onPositionDiscontinuityCompleted(time);
    this.playbackSpeed.accept(playbackSpeed);
  }

  @Override public void t() {
  }

  @Override public void u(b_2.a_2 time, int playbackState) {
  }

  @Override public void onSelectionChanged(PlaybackSelection2 format) {
    mediaFormat.accept(format);
  }

  @Override public void w(b_2.a_2 time,
      y9.e_2 trackSelections) {
  }

  @Override public void x() {
  }

  @Override public void onPlayerDetached(k0_2 mediaSource) {
  }

  @Override public void z(com.google.android.exoplayer2.upstream.g_2.a_2 listener, long value) {
  }

  @Override
  public void X(String source) {
    // Both string callbacks feed the same subject, so its subscribers cannot tell which callback
    // sent a value.
    logSubject.c(source);
  }

  @Override
  public void h0(String periodUid) {
    logSubject.c(periodUid);
  }

  @Override
  public void Y(b_2.a_2 time, boolean isLoading) {
    onPositionDiscontinuityCompleted(time);
    this.isLoading.accept(isLoading);
  }

  @Override
  public void c0(b_2.a_2 time, IOException cause) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.ERROR);
  }

  @Override
  public void e0(b_2.a_2 time, int reason) {
  }

  @Override
  public void W(b_2.a_2 time, ExoPlaybackException error) {
    onPositionDiscontinuityCompleted(time);
    // The cause is preferred over the wrapping exception. The exception itself is published only
    // when it has no cause.
    this.playbackError.accept(
        new rb.m_2(
            error.getCause() == null ? error : error.getCause()));
  }

  @Override
  public void d0() {
  }

  @Override
  public void c() {
  }

  @Override
  public void b0(b_2.a_2 time) {
  }

  @Override
  public void T(b_2.a_2 time, int width, int height) {
  }

  @Override
  public void U() {
  }

  @Override
  public void Z(b_2.a_2 time, oa.g_2 metadata) {
  }

  @Override
  public void g0(b_2.a_2 time, y9.e_2 trackInfo) {
  }

  @Override
  public void O(boolean b) {
  }

  @Override
  public void P(b_2.a_2 time) {
  }

  @Override
  public void Q() {
  }

  @Override
  public void S(b_2.a_2 time, int intervalMs, long bytes, long estimate) {
    onPositionDiscontinuityCompleted(time);
    decoderStats.accept(new BandwidthSample(intervalMs, bytes, estimate));
  }

  @Override
  public void V() {
  }

  @Override
  public void a0(b_2.a_2 time) {
  }

  @Override
  public void K(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    isSuppressed.accept(false);
  }

  @Override
  public void L(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    playerState.accept(TaskState.CANCELED);
  }

  @Override
  public void M(b_2.a_2 time) {
    onPositionDiscontinuityCompleted(time);
    isSuppressed.accept(true);
  }

  @Override
  public void N(b_2.a_2 time, q9.a_2 metadata) {
  }

  @Override
  public void R(List messages) {
  }

  @Override
  public void f0(b_2.a_2 time, y8.d audioAttributes) {
  }
}
