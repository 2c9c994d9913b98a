package fcm;

import analytics.Analytics;
import app.androidtv.DefaultConfigs;
import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmPayload;
import app.util.Base64Hasher;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfigImpl;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.LogoConfigImpl;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfigImpl;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import io.reactivex.rxjava3.observers.DisposableObserver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FCM handler for the playlist_update key. Each task reads config overrides from the message and
 * enqueues a playlist update.
 */
public final class PlaylistUpdateCommand implements FcmHandlerRegistry.FcmHandler {

  public final DefaultConfigs configStore = new DefaultConfigs();

  @Override
  public String getKey() {
    return "playlist_update";
  }

  @Override
  public String getName() {
    // The name is derived from the key, so changing getKey also changes the name.
    return Base64Hasher.hashToBase64(getKey());
  }

  @Override
  public DisposableObserver<FcmPayload> createTask() {
    return new PlaylistUpdateSubscriber();
  }

  public final class PlaylistUpdateSubscriber extends DisposableObserver<FcmPayload> {

    public final Logger log;

    public PlaylistUpdateSubscriber() {
      log = LoggerFactory.getLogger("CMD01");
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(FcmPayload payload) {
      // Any exception from one message is logged and reported here and never propagates out of onNext.
      try {
        handleMessage(payload);
      } catch (Exception error) {
        log.error("Error while trying to schedule work. Ignore.\n", error);
        Analytics.hub().notifyError(error);
      }
    }

    @Override
    public void onError(Throwable error) {
      log.warn("Error while listening for FCM messages\n", error);
      Analytics.hub().notifyError(error);
    }

    public void handleMessage(FcmPayload payload) {
      // The message is dropped when the user switched the autoUpdate entitlement off. A null value fails on
      // unboxing, which onNext catches and reports.
      if ((Boolean) Analytics.instance.component.getUserAccountPrefs().entitlementDisabled("autoUpdate").get()) {
        log.debug("FCM cmd 01 ignored. Disabled on the client.");
        return;
      }

      final ImmutableMap<String, String> data = (ImmutableMap<String, String>) payload.getData();

      final String playlistId = data.get("playlist_update");
      final String reason = data.get("reason");

      log.trace("Got FCM. Id: {}, Reason: {}", playlistId, reason);

      final String programUpdateDeltaStart = data.get("programs_start");
      final String programUpdateDeltaFinish = data.get("programs_finish");
      final String logoSkipInstalled = data.get("logo_skip_installed");

      // Overrides are applied on top of the current installation config. A field changes only when
      // Strings.isNullOrEmpty returns false for its value.
      final InstallationConfig current = configStore.getInstallationConfig(true);

      final ProgramsConfigImpl.Builder
          pConfig = current.getPrograms().toBuilder();
      final LogoConfigImpl.Builder
          lConfig = current.getLogo().toBuilder();

      // offsets arrive in seconds and are stored in milliseconds
      if (!Strings.isNullOrEmpty(programUpdateDeltaStart)) {
        // For example, "3600" becomes 3600000. A non-numeric value throws NumberFormatException,
        // caught in onNext, and then nothing is enqueued.
        pConfig.startOffsetMs = Long.parseLong(programUpdateDeltaStart) * 1000L;
        // initBits bit 1 goes with start and bit 2 with finish, so keep each bit paired with its
        // assignment.
        pConfig.initBits |= 1;
      }

      if (!Strings.isNullOrEmpty(programUpdateDeltaFinish)) {
        pConfig.finishOffsetMs = Long.parseLong(programUpdateDeltaFinish) * 1000L;
        pConfig.initBits |= 2;
      }

      if (!Strings.isNullOrEmpty(logoSkipInstalled)) {
        // Any value other than "true", ignoring case, parses to false.
        lConfig.skipInstalled = Boolean.parseBoolean(logoSkipInstalled);
        lConfig.initBits |= 1;
      }

      InstallationConfigImpl.Builder config = current.toBuilder();
      config.setPrograms(pConfig.build());
      config.setLogo(lConfig.build());

      PlaylistUpdateWorker.enqueueUpdate(config.build(), playlistId, reason);
    }
  }
}
