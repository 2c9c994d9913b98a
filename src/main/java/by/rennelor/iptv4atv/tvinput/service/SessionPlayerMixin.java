/*
 * Holds the player-side logic shared by TV input sessions: at most one PlayerController, created
 * lazily and released either fully or by stopping its player. Surface, volume and caption state
 * are stored on the session so they can be applied to whichever controller exists next. The
 * constructor subscribes to the channel tuner's tuning, tuned and tuning-error events on the main
 * thread. createMediaSourceInfo turns a channel's options and player settings into a media source
 * with headers, DRM and an optional multicast proxy URI. Registered listeners are told onReady
 * when a controller is created and onReleased when it is released. Whether stopping fully releases
 * the controller follows a flag derived from remote config and a debug preference.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.net.Uri;
import android.util.Pair;
import android.view.Surface;

import analytics.Analytics;

import by.rennelor.uri.UriUtils;

import app.analytics3.MultiActionConsumer;
import app.tvinput.SingleConnectionWait;

import checks.Assertions;

import app.sharedconfig.ConfigFunction;
import app.sharedconfig.SharedConfig;

import app.settings.DebugPrefs;

import app.playback2.PlayerStateListener;

import leaks.LeakWatcher;

import app.session.SessionError;

import com.jakewharton.rxrelay3.BehaviorRelay;

import urlconfig.DefaultUrlConfig;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.rx.LoggingErrorConsumerFactory;

import app.logging.BandwidthLogger;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import org.slf4j.Logger;

import app.playback.DefaultDrmInfo;
import app.playback.MediaSourceInfo;
import app.playback.PlayerSource;
import app.playback.PlayerController;
import app.playback.RecoverPlan;

import prefs.store.CachedPreference;
import prefs.store.FixedPreference;

import app.callback.PlaybackListener;
import sessions.SessionPlayer;

import player.settings.PlayerSettings;
import player.settings.UserAgentSettings;

import io.reactivex.rxjava3.internal.functions.Functions;

import okhttp3.Headers;

import stream.StreamTypeUtils;

import tuning.TuningInfo;

import app.tvcontent.ChannelInternalData;
import app.tvcontent.Artwork;
import app.tvcontent.ChannelPlaybackView;

import tvinput.BasePlayerSession;
import app.tvinput.ChannelTuner;
import tvinput.PlayerDependencies;
import app.tvinput.DispatchAdapter;
import app.tvinput.SessionPlayerHandler;
import app.tvinput.SwitchCallable;
import tvinput.TunedEvent;
import tvinput.TuningErrorEvent;
import tvinput.TuningEvent;
import app.tvinput.GuideStore;

import playback.UserAgentFormatter;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

public abstract class SessionPlayerMixin extends BasePlayerSession implements SessionPlayer, PlayerController.Listener {

  /**
   * Registers a listener which is notified when the player controller is created or released.
   */
  public final void addListener(PlaybackListener listener) {
    // Duplicate registration is rejected, so one listener never receives onReady or onReleased
    // twice per event.
    Assertions.checkArgument("Already listening: " + listener, !listeners.contains(listener));

    listeners.add(listener);
  }

  /** Registers a listener bound to the player controller; see {@link #addListener}. */
  public final void addPlayerBindingListener(PlaybackListener listener) {
    addListener(listener);
  }

  /** Registers the session's playback callbacks; see {@link #addListener}. */
  public final void addPlaybackCallbacks(PlaybackListener listener) {
    addListener(listener);
  }

  /**
   * Headers are layered in this order: the channel's User-Agent and Referer first, then headers
   * embedded in the URL merged on top, then a User-Agent from player settings when forced or
   * absent. Throws IllegalArgumentException for an unknown DRM type, plus whatever UriUtils throws
   * for a malformed URL.
   */
  public final PlayerSource createMediaSourceInfo(TuningInfo tuningInfo) throws UriUtils.BadUrlException {
    ChannelPlaybackView channel = tuningInfo.getChannelInfo();
    PlayerSettings playerSettings = (PlayerSettings) httpClientHolder.get();
    ChannelInternalData internalData = channel.getOptions();
    String userAgent = internalData.getHttpUserAgent();
    String referrer = internalData.getHttpReferrer();
    Headers.Builder headersBuilder = new Headers.Builder();
    if (userAgent != null) {
      headersBuilder.add("User-Agent", userAgent);
    }
    if (referrer != null) {
      headersBuilder.add("Referer", referrer);
    }
    Artwork drmInfo = internalData.getDrm();
    // Remains 2 whenever the multicast-with-proxy-enabled branch is taken, even if no proxy URI is
    // configured; every other stream uses the type detected from its URI.
    int sourceType = 2;
    Uri proxyUri = null;
    DefaultDrmInfo drmConfig;
    if (drmInfo != null) {
      int schema = drmInfo.getType();
      UUID drmUuid;
      // DRM type 0, 1 or 2 selects the Widevine, PlayReady or ClearKey scheme UUID; any other
      // value throws and no media source is created.
      switch (schema) {
        case 0:
          drmUuid = C.WIDEVINE_UUID;
          break;
        case 1:
          drmUuid = C.PLAYREADY_UUID;
          break;
        case 2:
          drmUuid = C.CLEARKEY_UUID;
          break;
        default:
          throw new IllegalArgumentException("Unknown DRM schema: " + schema);
      }
      drmConfig = new DefaultDrmInfo(drmUuid, drmInfo.getUrl());
    } else {
      drmConfig = null;
    }
    String url = internalData.getSrc();
    Headers headers = headersBuilder.build();
    // A null result means the URL carries no embedded headers, so the URL and headers stay as
    // built; otherwise the stripped URL replaces the original and its headers are merged into the
    // channel headers.
    Pair pair = UriUtils.parseUrlWithHeaders(url);
    if (pair != null) {
      url = (String) pair.first;
      headers = DefaultUrlConfig.mergeHeaders(headers, (Headers) pair.second);
    }
    UserAgentSettings userAgentConfig = playerSettings.getExpert().getNetwork().getUserAgent();
    // A forced setting replaces any User-Agent, including the channel's own; otherwise the
    // configured value only fills a missing one. set() replaces rather than appends.
    if (userAgentConfig.isForce() || headers.get("User-Agent") == null) {
      Headers.Builder builder = headers.newBuilder();
      builder.set("User-Agent", UserAgentFormatter.format(userAgentConfig));
      headers = builder.build();
    }
    Uri uri = Uri.parse(url);
    int uriType = StreamTypeUtils.detectType(uri);
    // Types 5 and 6 from StreamTypeUtils are the ones treated as multicast.
    boolean isMulticast = uriType == 5 || uriType == 6;
    // Multicast streams are routed through the UDP proxy when it is enabled.
    if (playerSettings.isUdpxyEnabled() && isMulticast) {
      if (playerSettings.isUdpxyEnabled()) {
        proxyUri = playerSettings.getUdpxyUri();
      }
      if (proxyUri != null) {
        String scheme = uri.getScheme();
        // Only udp and rtp schemes can be rewritten; any other scheme, including a missing one,
        // fails this check before the path is built.
        Assertions.checkFormatArgument("udp".equalsIgnoreCase(scheme) || "rtp".equalsIgnoreCase(scheme),
            "An unsupported scheme: %s", scheme);
        String path = String.format(Locale.US, "/%s/%s:%d", scheme.toLowerCase(), uri.getHost(),
            Integer.valueOf(uri.getPort()));
        uri = proxyUri.buildUpon().encodedPath(path).build();
      }
    } else {
      sourceType = uriType;
    }
    return MediaSourceInfo.create(sourceType, uri, headers, drmConfig);
  }

  public Completable preparePlayback(TuningInfo tuningInfo) {
    // Cold pipeline: nothing runs until it is subscribed. The callable runs on the subscribing
    // thread, the connection wait follows, and only the success handler (variant 3) runs on the
    // main thread; the produced value is then discarded.
    return Single.fromCallable(new SwitchCallable(0, this, tuningInfo))
        .flatMap(new SingleConnectionWait(this, 12))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess(new SessionPlayerHandler(this, 3))
        .ignoreElement();
  }

  public SessionPlayerMixin(
      IptvTvInputService service, ChannelTuner tuner,
      PublishRelay<SessionError> programProvider, GuideStore playerDependencies, Logger logger) {
    super(service, tuner, programProvider, playerDependencies, logger);

    // Computed once per session; the returned relay keeps updating from config and the debug
    // preference, and releaseOnStopIfNeeded reads its current value.
    fullReleaseOnStop = getPlayerFullReleaseFlag(playerDependencies, logger);

    // All three tuner subscriptions deliver on the main thread and live in tuningDisposables; a
    // stream error is logged and ends only that subscription.
    tuningDisposables.add(
        channelTuner.events
            .ofType(TuningEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new MultiActionConsumer(5, this, logger), LoggingErrorConsumerFactory.create(logger, "SessionPlayerMixin bound to tuning", null), Functions.EMPTY_ACTION)
    );

    Observable tunerEvents = channelTuner.events;
    tuningDisposables.add(
        tunerEvents.ofType(TunedEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SessionPlayerHandler(this, 1), LoggingErrorConsumerFactory.create(logger, "SessionPlayerMixin bound to tuned", null), Functions.EMPTY_ACTION)
    );

    tuningDisposables.add(
        tunerEvents.ofType(TuningErrorEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SessionPlayerHandler(this, 2), LoggingErrorConsumerFactory.create(logger, "SessionPlayerMixin bound to tuning errors", null), Functions.EMPTY_ACTION)
    );
  }

  @Override
  public final boolean setSurface(Surface surface) {
    // Stored even without a controller so that createPlayerController can attach it later; a null
    // surface detaches video from the current player.
    this.surface = surface;

    PlayerController controller = playerController;
    if (controller != null) {
      controller.surface = surface;
      SimpleExoPlayer player = controller.player;
      if (player != null) {
        if (surface != null) {
          player.setVideoSurface(surface);
        } else {
          player.clearVideoSurface();
        }
      }

    } else if (surface != null) {
      // A warning is logged only for a non-null surface; clearing a surface with no controller is
      // silent. The method returns true in every case.
      logger.warn("Got new surface but there it no active player controller.");
    }

    return true;
  }

  @Override
  public final void setCaptionsEnabled(boolean enabled) {
    // Changing nothing is a logged no-op. The body casts this to TvSession, so the method requires
    // the session to be a TvSession.
    if (captionsEnabled != enabled) {
      TvSession session = (TvSession) this;
      PlayerController controller = session.playerController;
      if (controller != null) {
        boolean textDisabled = !enabled;
        // autoPlay and the track selector's disabled flag both hold "text disabled" and are
        // rewritten only when they differ from the new state.
        if (controller.autoPlay != textDisabled) {
          if (textDisabled) {
            PlayerController.LOG.debug("Text tracks won't be selected by default");
          }
          controller.autoPlay = textDisabled;
          controller.trackSelector.disabled = textDisabled;
        }
        // Enabling selects the stored subtitle track index; disabling passes -1 for the index.
        session.playerController.selectTrack(3, enabled ? ((TvSession) session).subtitleTrackIndex : -1, -1);
      }

      if (enabled) {
        // The overlay view is switched on when captions are enabled but is not switched off when
        // they are disabled.
        session.tvSession.setOverlayViewEnabled(true);
      }

      // Recorded even without a controller; createPlayerController passes !captionsEnabled when it
      // builds the next one.
      captionsEnabled = enabled;

    } else {
      logger.trace("Caption is {} already. Ignore.", enabled ? "enabled" : "disabled");
    }
  }

  public final boolean restartPlayback() {
    // Returns false only when there is no controller; once past this check it returns true even if
    // no channel is current and nothing restarts.
    if (playerController == null) {
      logger.warn("No active player controller. Ignore.");
      return false;
    }

    //
    // Trigger replay:
    //  1. Stop current playback
    //  2. Release current player controller (full release)
    //  3. Start channel prepare step all over again.
    //
    reportVideoUnavailable(3);
    // Full release rather than player.stop(): the controller is nulled and listeners get
    // onReleased before preparation restarts from the tuner's current channel.
    releasePlayerController(false);

    TuningInfo tuningInfo = channelTuner.getCurrentChannel();
    if (tuningInfo != null) {
      Completable prepareTask = preparePlayback(tuningInfo);

      logger.trace("asyncPrepareWith");
      // Any earlier prepare task is disposed first, so at most one preparation is in flight;
      // failures go to handler variant 0.
      prepareDisposables.clear();
      Disposable observer = prepareTask.subscribe(Functions.EMPTY_ACTION, new SessionPlayerHandler(this, 0));
      prepareDisposables.add(observer);
    } else {
      logger.debug("No active channel or playback info. Do not restart playback.");
    }

    return true;
  }

  @Override
  public final void onPlayerReleasing(SimpleExoPlayer videoPlayer) {
  }

  @Override
  public abstract void onPlayerError(Throwable error, RecoverPlan plan);

  public final void setVolume(float volume) {
    // The controller keeps the volume even without a player, so a player created later starts at
    // it. The volume subject, which seeds new controllers, is updated only in this branch.
    PlayerController controller = playerController;
    if (controller != null) {
      controller.volume = volume;
      SimpleExoPlayer player = controller.player;
      if (player != null) {
        player.setVolume(volume);
      } else {
        PlayerController.LOG.warn("No active player. Will set volume when player is created");
      }
      this.volume.onNext(volume);

    } else {
      logger.warn("Volume changed, but there is no active player controller");
    }
  }

  public final void releaseOnStopIfNeeded() {
    // A pending prepare task is always cancelled, even when no controller exists.
    prepareDisposables.clear();

    if (playerController != null) {
      // When the flag is true the controller is torn down and listeners get onReleased; otherwise
      // only the player is stopped and the controller stays for reuse.
      if (Boolean.TRUE.equals(this.fullReleaseOnStop.getValue())) {
        logger.debug("Forced to full release");
        releasePlayerController(false);
      } else {
        SimpleExoPlayer player = playerController.player;
        if (player != null) {
          player.stop();
        }
      }
    }
  }

  @Override
  public final void onVolume(float volume) {
    setVolume(volume);
  }

  @Override
  public final void onPlayerCreated(SimpleExoPlayer player) {
  }

  @Override
  public final void onVideoSizeChanged() {
  }

  public final void createPlayerController() {
    // Idempotent: an existing controller is kept, and listeners are not notified again.
    if (playerController != null) {
      return;
    }
    // Settings are read from the preference at creation time, so later settings changes apply only
    // to the next controller.
    playerController = new PlayerController(service(), (PlayerSettings) this.httpClientHolder.get(), !captionsEnabled);
    playerController.addListener(this);
    Surface surface = this.surface;
    if (surface != null) {
      PlayerController controller = playerController;
      controller.surface = surface;
      SimpleExoPlayer player = controller.player;
      if (player != null) {
        player.setVideoSurface(surface);
      }
    }

    Float volume = this.volume.getValue();
    // Seeds the new controller with the last recorded volume (1.0 by default); this also re-emits
    // that same value on the subject.
    setVolume(volume);

    // Listeners are told only after the surface and volume are applied, so onReady sees a
    // configured controller.
    notifyListeners(playerController);
  }

  public final void releasePlayerController(boolean shutdownReleaseAdjustForTv) {
    // A pending prepare task is cancelled whether or not a controller exists; everything below
    // runs only when one does.
    prepareDisposables.clear();

    if (playerController != null) {
      // The shutdown flag only adds " (shutdown)" to the trace and, when a player exists, reads
      // and logs the shutdown release timeout from the controller's config.
      final String andShutdown = shutdownReleaseAdjustForTv ? " (shutdown)" : "";
      logger.trace("Releasing player controller{}", andShutdown);
      PlayerController controller = playerController;
      controller.surface = null;
      SimpleExoPlayer player = controller.player;
      if (player != null) {
        player.clearVideoSurface();
      }

      PlayerController released = playerController;
      BandwidthLogger memoryCallback = PlayerController.debugListener;
      if (memoryCallback != null) {
        // The global bandwidth logger is detached from this controller's meter before release so
        // the meter does not keep reporting into it.
        released.bandwidthMeter.removeEventListener(memoryCallback);
      }
      if (shutdownReleaseAdjustForTv && released.player != null) {
        long releaseTimeoutMs = released.config.getLong("def_player_shutdown_release_timeout_ms");
        PlayerController.LOG.debug("Forcing exoplayer release timeout: {}", releaseTimeoutMs);
      }
      released.release();
      released.listeners.clear();
      released.disposables.clear();
      PlayerStateListener debugState = released.sessionAdapter;
      if (debugState != null) {
        LeakWatcher.watch(debugState, "Debug State is going to be released");
        released.sessionAdapter = null;
      }
      LeakWatcher.watch(released, "Releasing player controller");

      playerController.removeListener(this);
      // Nulled before listeners are notified, so a listener calling createPlayerController from
      // onReleased builds a fresh controller instead of hitting the early return.
      playerController = null;

      notifyListeners(null);
    }
  }

  public final void notifyListeners(PlayerController playerController) {
    // Iterates a CopyOnWriteArrayList snapshot, so listeners added during notification are not
    // called in this pass; a null controller means release.
    for (PlaybackListener listener : listeners) {
      if (playerController == null) {
        listener.onReleased();
      } else {
        listener.onReady(playerController);
      }
    }
  }

  /**
   * The initial value comes from the debug mode: AUTO uses the remote config boolean, FORCE_ENABLE
   * gives true, and any other mode gives false. For example, a config value of true with mode AUTO
   * yields true. Later config or preference changes are combined by DispatchAdapter and pushed
   * into the same relay on the dependencies' scheduler.
   */
  private static BehaviorRelay<Boolean> getPlayerFullReleaseFlag(PlayerDependencies playerDependencies, Logger logger) {
    String cfgKey = "cfg_player_release_on_stop";
    SharedConfig sharedConfig = Analytics.remoteConfig();
    FixedPreference debugPreference = Analytics.instance.component.getDebugPrefs().playerForceFullRelease;

    // The debug preference overrides the config value unless it is set to AUTO.
    boolean configured = sharedConfig.getBoolean(cfgKey);
    DebugPrefs.CanRecordMode mode = (DebugPrefs.CanRecordMode) debugPreference.value;
    BehaviorRelay<Boolean> result = BehaviorRelay.createDefault(
        !mode.equals(DebugPrefs.CanRecordMode.AUTO) ? mode.equals(DebugPrefs.CanRecordMode.FORCE_ENABLE) : configured);

    Observable.combineLatest(
        sharedConfig.stateObservable().map(new ConfigFunction(sharedConfig, cfgKey, 1)).distinctUntilChanged(),
        debugPreference.asObservable(),
        new DispatchAdapter(0)
    ).compose(playerDependencies.scheduler()).subscribe(
        result,
        LoggingErrorConsumerFactory.create(logger, "Player full release debug prefs", null),
        Functions.EMPTY_ACTION
    );

    return result;
  }

  /**
   * Holds the player settings and is read with get() at each use, so media sources and controllers
   * see the value current at that moment.
   */
  public final CachedPreference httpClientHolder = Analytics.instance.component.getPlayerSettingsStore().preference;
  public final CompositeDisposable tuningDisposables = new CompositeDisposable();
  /**
   * Starts at full volume and is updated only when a controller applies a new volume.
   */
  public final BehaviorSubject<Float> volume = BehaviorSubject.createDefault(1.0F);
  public final BehaviorRelay<Boolean> fullReleaseOnStop;
  public final CopyOnWriteArrayList<PlaybackListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * Cleared before each new prepare task, on release and on stop, so it never holds more than the
   * latest preparation.
   */
  public final CompositeDisposable prepareDisposables = new CompositeDisposable();

  /**
   * Null whenever no controller exists; every method that touches it checks for null first.
   */
  public PlayerController playerController;

  public Surface surface;

  public boolean captionsEnabled = false;

  /**
   * Carries the timeout in milliseconds and the underlying cause in its message and cause chain.
   */
  public static final class SingleConnectionTimeoutException extends Exception {

    public SingleConnectionTimeoutException(long timeoutMillis, Throwable cause) {
      super("Got " + timeoutMillis + "ms timeout while waiting for no running http calls", cause);
    }

  }
}
