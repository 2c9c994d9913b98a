/*
 * Schedules and runs one-off playlist updates through WorkManager. enqueueUpdate writes the
 * installation config as JSON into the work input, together with analytics id and reason. It
 * always requires a network connection and sometimes also device idle, and it enqueues under a
 * fixed unique name that replaces pending work. When the work runs, createWork reads that JSON
 * back and zips it with the first stored time-shift config and the active installation from setup
 * prefs, then runs the update step with the app context and input data. resultForError maps errors
 * to permanent failure or retry, and cancel removes the work by the same unique name.
 */
package by.rennelor.iptv4atv.tvinput.work;

import java.io.IOException;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.rxjava3.RxWorker;
import androidx.work.WorkerParameters;

import analytics.Analytics;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfigValue;
import by.rennelor.iptv4atv.tvinput.tvcontract.InstallationLock;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;

import billing.CacheCleanupTask;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Constraints;
import androidx.work.NetworkType;

import app.tvinput.tasks.DispatchingCallback;

import com.google.common.base.Optional;
import app.util.StringUtils;

import app.sharedconfig.SharedConfig;

import text.MessageFormatter;

import app.functions2.SwitchFunction;

import app.appcheck.DispatchingCallbacks;

import app.util.Base64Hasher;

import app.playlist.install.InstallationInfo;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;



import app.epg.pipeline.RxStepMapper;

import prefs.store.CachedPreference;



import app.playback2.InitTask;

import app.tvinput.SwitchCallable;

import app.playback.TimeFormat;

import androidx.work.WorkManager;

import androidx.work.OneTimeWorkRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker that updates the playlist from the serialized installation config placed in its input by
 * enqueueUpdate().
 */
public final class PlaylistUpdateWorker extends RxWorker {

    public static final Logger LOG = LoggerFactory.getLogger("UpdatePlaylistWorker");
    /**
     * 18 hours (64,800,000 ms) is the longest window after an installation in which a new update
     * waits for device idle.
     */
    public static final long MAX_UPDATE_WINDOW_MILLIS = TimeUnit.HOURS.toMillis(18);

    public PlaylistUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * A malformed string throws IOException straight away. A string that parses to null, such as
     * the JSON literal null, gives an error Single carrying CanNotCreateWork instead.
     */
    @NonNull
    public static Single fetchInstallationConfig(
            @NonNull Moshi moshi, @NonNull String inputInstallationConfig) throws IOException {

        InstallationConfig config =
                (InstallationConfig) moshi.adapter(InstallationConfig.class).fromJson(inputInstallationConfig);
        return config != null
                ? Single.just(config)
                : Single.error(new CanNotCreateWork("Empty installation config"));
    }

    /**
     * CanNotCreateWork and lock conflicts give a permanent failure, because retrying would not
     * help. Any other error asks WorkManager to retry with the backoff set at enqueue time.
     */
    @NonNull
    public static ListenableWorker.Result resultForError(@NonNull Throwable error) {
        try {
            if (error instanceof CanNotCreateWork) {
                LOG.error("Failed to build work\n", error);
                return ListenableWorker.Result.failure();

            } else if (error instanceof InstallationLock.AlreadyLockedException) {
                LOG.error("Unfinished work detected. Skip.\n", error);
                return ListenableWorker.Result.failure();

            } else {
                LOG.error("Error during playlist update. Schedule retry\n", error);
                return ListenableWorker.Result.retry();
            }
        } finally {
            // Runs in finally, so every error is reported to analytics whichever result is
            // returned.
            Analytics.hub().notifyError(error);
        }
    }

    /**
     * The preference is read when this method is called, not when the Single is subscribed. Both
     * an unset preference and an empty Optional produce a CanNotCreateWork error.
     */
    @NonNull
    public static Single getActiveInstallation() {
        CachedPreference installationInfo = Analytics.instance.component.getSetupPrefs().installationInfo;
        return installationInfo.isSet() && ((Optional) installationInfo.get()).isPresent()
                ? Single.just((InstallationInfo) ((Optional) installationInfo.get()).get())
                : Single.error(new CanNotCreateWork("No active installation info."));
    }

    public static void enqueueUpdate(
            @NonNull InstallationConfig installationConfig,
            String analyticsId,
            String analyticsReason) {
        JsonAdapter adapter = Analytics.moshi().adapter(InstallationConfig.class);
        HashMap<String, Object> inputParams = new HashMap<>();
        // createWork reads the config back under the key "install.config", so the two key strings
        // must stay identical.
        inputParams.put("install.config", adapter.toJson(installationConfig));
        inputParams.put("analytics.id", analyticsId);
        inputParams.put("analytics.reason", analyticsReason);
        Data inputData = new Data.Builder().putAll(inputParams).build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PlaylistUpdateWorker.class);
        builder.setInputData(inputData);

        // Idle is required only on API 23 or later, only if the remote flag allows it, and only
        // when an installation exists inside the update window. Every other case skips idle.
        int sdkInt = Build.VERSION.SDK_INT;
        boolean requireIdle;
        if (sdkInt < 23) {
            LOG.debug("Skip idle requirements. (api: {}).", sdkInt);
            requireIdle = false;
        } else if (!Analytics.remoteConfig().getBoolean("cfg_playlist_update_work_require_idle")) {
            LOG.debug("Skip idle requirements (by rc).");
            requireIdle = false;
        } else {
            InstallationInfo installationInfo = (InstallationInfo)
                    ((Optional) Analytics.instance.component.getSetupPrefs().installationInfo.get()).orNull();
            if (installationInfo != null) {
                // abs keeps the distance positive even if the clock is now earlier than the
                // recorded time.
                long sinceLastInstallation =
                        Math.abs(System.currentTimeMillis() - installationInfo.updatedAt());
                long updateInterval = installationConfig.getPrograms().getFinishOffsetMs();
                long updateWindow = MAX_UPDATE_WINDOW_MILLIS;
                // The programs reach getFinishOffsetMs() ahead, which is how often an update is
                // needed. Long.MAX_VALUE means no update interval, so the window stays at 18h. With a 6h
                // interval the window is 6h: an installation 2h ago forces idle, one 7h ago does
                // not.
                if (updateInterval != Long.MAX_VALUE) {
                    updateWindow = Math.min(updateWindow, updateInterval);
                }
                // Idle is required while the last installation is still within the update window.
                requireIdle = sinceLastInstallation <= updateWindow;
                LOG.debug("Last installation finished {} ago. Update window: {}. {} idle requirements.",
                        TimeFormat.formatSeconds(sinceLastInstallation, false),
                        TimeFormat.formatSeconds(updateWindow, false),
                        requireIdle ? "Force" : "Skip");
            } else {
                LOG.debug("No installation info. Skip idle requirements.");
                requireIdle = false;
            }
        }

        long retryDelaySec;
        boolean deviceIdle;
        // Idle work sets no backoff criteria, and -1 is only the value that gets logged. Non-idle
        // work uses exponential backoff from remote config: for example, 30 s gives retries after
        // about 30 s, 60 s, 120 s and so on.
        if (requireIdle) {
            if (sdkInt < 23) {
                throw new IllegalStateException(MessageFormatter.concat("Idle required on API: ", sdkInt));
            }
            retryDelaySec = -1L;
            deviceIdle = true;
        } else {
            retryDelaySec = Analytics.remoteConfig().getLong("cfg_playlist_update_work_retry_delay_sec");
            TimeUnit unit = TimeUnit.SECONDS;
            builder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, retryDelaySec, unit);
            deviceIdle = false;
        }

        // A connected network is always required, while the idle flag follows the decision above.
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).setRequiresDeviceIdle(deviceIdle).build();
        builder.setConstraints(constraints);

        // The unique work name is logged as a hash, not as plain text.
        LOG.debug("Enqueueing work: {} with retry delay: {}sec, idle requirement: {}",
                Base64Hasher.hashToBase64("tag.work.playlist.update"), retryDelaySec, requireIdle);

        WorkManager workManager = WorkManager.getInstance(Analytics.context());
        OneTimeWorkRequest request = (OneTimeWorkRequest) builder.build();
        // REPLACE cancels any pending or running work under this name before adding the new
        // request, so at most one update chain exists at a time.
        workManager.enqueueUniqueWork("tag.work.playlist.update", ExistingWorkPolicy.REPLACE, Collections.singletonList(request));
    }

    /**
     * Cancels the enqueued or running update work.
     */
    public static void cancel() {
        // Must use the same unique name as enqueueUpdate, or it would cancel nothing.
        WorkManager.getInstance(Analytics.context()).cancelUniqueWork("tag.work.playlist.update");
    }

    @NonNull
    @Override
    public Single<ListenableWorker.Result> createWork() {
        Data inputData = getInputData();
        Map<String, Object> debugMap = inputData.getKeyValueMap();
        // The whole input map is logged, including the full config JSON and the analytics values.
        LOG.debug("Creating work with input data: {}", debugMap);

        final Moshi moshi = Analytics.moshi();
        String installationConfigStr = inputData.getString("install.config");
        Single installationConfig;
        // A null or empty config fails the work at once. Otherwise parsing is deferred, so its
        // errors reach subscribers through the Single instead of being thrown here.
        if (StringUtils.isEmpty(installationConfigStr)) {
            installationConfig = Single.error(
                    new CanNotCreateWork("Installation config is missing")
            );
        } else {
            SwitchCallable loadConfig = new SwitchCallable(5, moshi, installationConfigStr);
            installationConfig = Single.defer(loadConfig);
        }

        Moshi catchupMoshi = Analytics.moshi();
        SharedConfig sharedConfig = Analytics.remoteConfig();
        JsonAdapter timeShiftAdapter = catchupMoshi.adapter(TimeShiftConfig.class);
        TimeShiftConfigValue defaultTimeShift = TimeShiftConfig.DEFAULT;
        // The stored time-shift value is parsed with a default fallback, and repeated equal
        // configs are dropped. firstOrError then takes only the value current at start, and it
        // errors if the stream completes without emitting.
        Observable timeShiftValues = sharedConfig.observeStored("cfg_tis_timeshift");
        SwitchFunction timeShiftParser = new SwitchFunction(3, timeShiftAdapter, defaultTimeShift);
        Observable timeShiftConfigs = timeShiftValues.map(timeShiftParser).distinctUntilChanged();
        Single firstTimeShiftConfig = timeShiftConfigs.firstOrError();
        Single catchupConfig = firstTimeShiftConfig.map(new RxStepMapper(11));
        // Deferred below, so the installation preference is read only when the zip subscribes.
        InitTask activeInstallation = new InitTask(5);

        // All dependencies have to resolve, otherwise the whole work fails.
        Single deps = Single.zip(
                installationConfig,
                catchupConfig,
                Single.defer(activeInstallation),
                new DispatchingCallback(21));
        // The update step runs only after all three zipped values have arrived, and it gets the
        // app context and the original input data.
        Single work = deps.flatMap(new SwitchFunction(16, getApplicationContext(), inputData));
        Single steppedWork = work.map(new RxStepMapper(8));
        // Upstream errors become a value through the mapper instead of ending the Single with an
        // error.
        Single withFallback = steppedWork.onErrorReturn(new RxStepMapper(9));
        // Runs only on success, which includes results produced by the error fallback above.
        Single dispatched = withFallback.doOnSuccess(new DispatchingCallbacks(3));
        // When the subscription is disposed, for example because WorkManager stops the work, the
        // cleanup task runs.
        return dispatched.doOnDispose(new CacheCleanupTask(9));
    }

    /**
     * This error type marks setup problems. resultForError turns it into a failure with no retry.
     */
    public static final class CanNotCreateWork extends IllegalStateException {
        public CanNotCreateWork(String msg) {
            super(msg);
        }
    }

    /**
     * The contract for the bundle of zipped values that an update receives. DependenciesImpl
     * provides the concrete value type, with equality based on the three getters.
     */
    public abstract static class Dependencies {
        public abstract CatchupConfig getCatchupConfig();

        public abstract InstallationConfig getInstallationConfig();

        public abstract InstallationInfo getInstallationInfo();
    }
}
