/*
 * Wraps three Firebase Remote Config calls as RxJava sources for FirebaseSharedConfig. Kind 0 sets
 * the minimum fetch interval; any other kind logs fetch diagnostics and starts fetch(). Both
 * complete through TaskResultListener. The Single variant calls activate() and emits its Boolean
 * through ResultCompleteListener kind 0. The interval step reads the stale flag that
 * SharedConfigFcmHandler sets, so a stale config_state push forces the next fetch to bypass the
 * cache.
 */
package app.sharedconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.auth.TaskResultListener;
import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import analytics.Analytics;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import java.util.Locale;

import org.apache.commons.lang3.time.DurationFormatUtils;

import org.slf4j.Logger;

public final class RemoteConfigFetcher implements CompletableOnSubscribe, SingleOnSubscribe {

    public final int kind;
    public final FirebaseSharedConfig owner;

    public RemoteConfigFetcher(FirebaseSharedConfig owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        switch (kind) {
            case 0: {
                RxSharedPreferences preferences = Analytics.instance.component.getPreferencesProvider();
                Integer currentAppCode = 2787;
                Preference stale = preferences.getBoolean("shared_config.stale", Boolean.FALSE);
                // The stored app code defaults to the built-in 2787, so a missing entry counts as
                // current.
                Preference appVerLast = preferences.getInteger("shared_config.app_ver.last", currentAppCode);

                long fetchInterval;
                // Either a stale flag or a stored code different from 2787 forces interval 0. For
                // example, a stored 2786 with stale false gives 0, while 2787 with stale false
                // gives fetchIntervalSeconds.
                if ((Boolean) stale.get() || !currentAppCode.equals(appVerLast.get())) {
                    FirebaseSharedConfig.LOG.debug("Shared config cache is outdated. Force update.");
                    fetchInterval = 0L;
                } else {
                    fetchInterval = FirebaseSharedConfig.fetchIntervalSeconds;
                }

                FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
                settingsBuilder.setMinimumFetchIntervalInSeconds(fetchInterval);
                FirebaseRemoteConfigSettings fetchSettings = settingsBuilder.build();

                FirebaseRemoteConfig remoteConfig = owner.remoteConfig;
                // The settings are only applied here; fetching is left to the other kind.
                Task task = remoteConfig.setConfigSettingsAsync(fetchSettings);
                task
                        .addOnCompleteListener(new TaskResultListener(emitter, 2));
                break;
            }
            default: {
                FirebaseSharedConfig sharedConfig = owner;
                Logger logger = FirebaseSharedConfig.LOG;
                FirebaseRemoteConfig remoteConfig = sharedConfig.remoteConfig;
                // The info lookup and string formatting happen only when debug logging is on.
                if (logger.isDebugEnabled()) {

                    FirebaseRemoteConfigInfo info = remoteConfig.getInfo();

                    long sinceLastFetch = -1L;
                    long lastFetchTime = info.getFetchTimeMillis();
                    // A fetch time of -1 means no fetch is recorded, which leaves sinceLastFetch
                    // negative and prints "-".
                    if (lastFetchTime != -1L) {
                        sinceLastFetch = System.currentTimeMillis() - lastFetchTime;
                    }

                    if (logger.isDebugEnabled()) {
                        FirebaseRemoteConfigInfo currentInfo = remoteConfig.getInfo();
                        String timeSinceLastFetch = sinceLastFetch >= 0L
                                ? formatDurationHMS(sinceLastFetch)
                                : "-";
                        // The three entries fill the three placeholders of the message below, in
                        // order.
                        Object[] fetchSettings = {
                                String.format(Locale.US, "{fetchTimeout=%dsec, minimumFetchInterval=%dsec}",
                                        currentInfo.getConfigSettings().getFetchTimeoutInSeconds(), currentInfo.getConfigSettings().getMinimumFetchIntervalInSeconds()),
                                timeSinceLastFetch,
                                stringlizeRequestBucket(info)
                        };
                        logger.debug("Fetching remote config (settings: {}). Last fetch: {} ago with status: {}", fetchSettings);
                    }
                }
                // fetch() runs whether or not debug logging is on; under the minimum interval set
                // by kind 0, Firebase may serve cached values instead of contacting the server.
                remoteConfig
                        .fetch()
                        .addOnCompleteListener(
                                new TaskResultListener(emitter, 3)
                        );
                break;
            }
        }
    }

    // Formats a non-negative duration with the "HH:mm:ss.SSS" pattern.
    private static String formatDurationHMS(long durationMillis) {
        // For example, 3723004 ms formats as 01:02:03.004.
        String format = "HH:mm:ss.SSS";
        return DurationFormatUtils.formatDuration(durationMillis, format);




    }

    private static String stringlizeRequestBucket(FirebaseRemoteConfigInfo info) {
        String result;
        // The cases follow FirebaseRemoteConfig's LAST_FETCH_STATUS constants, where -1 is success
        // and 0 means no fetch yet.
        int i = info.getLastFetchStatus();
        switch (i) {
            case -1:
                result = "success";
                break;
            case 0:
                result = "no_fetch_yet";
                break;
            case 1:
                result = "failure";
                break;
            case 2:
                result = "throttled";
                break;
            default:
                result = "unknown";
                break;
        }
        return result;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {

            // activate() makes the most recently fetched values active, and its Boolean result
            // says whether this call activated newly fetched values.
            owner
                    .remoteConfig
                    .activate()
                    .addOnCompleteListener(
                            new ResultCompleteListener(emitter, 0)
                    );
    }
}
