/*
 * A single Action whose kind, fixed at construction, picks one of many small completion handlers.
 * Several kinds only log; one logs user attributes and one logs decoder capabilities per known
 * MIME type. Others clear settings stores, empty the OkHttp cache, delete copied content resources
 * or clear the network monitor state. Kinds 8 and 9 break out of the switch instead of returning,
 * which ends the same way because nothing follows it.
 */
package billing;

import android.text.TextUtils;

import app.catchup.CatchupRecPublisher;
import app.install.ContentResourcesCopier;
import app.logging.CodecTypes;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.settings.SettingsLandingFragment;
import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;

import com.google.common.collect.ImmutableList;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import checks.Assertions;

import analytics.Analytics;



import io.reactivex.rxjava3.functions.Action;

import okhttp3.Cache;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.net.NetworkMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.io.FileUtils;

public final class CacheCleanupTask implements Action {

    /**
     * Values 0 to 15 select the cases below; any other value, negatives included, logs the default
     * cache message.
     */
    public final int kind;

    public CacheCleanupTask(final int kind) {
        this.kind = kind;
    }

    /**
     * The observable is cleared while holding the NetworkMonitor class lock.
     */
    private static void resetNetworkObservable() {
        synchronized (NetworkMonitor.class) {
            NetworkMonitor.LOG.warn("Network observable was terminated. Reset.");
            NetworkMonitor.state = null;
        }
    }

    @Override
    public final void run() throws IOException {
        final Logger LOG;
        Analytics analytics;
        switch (kind) {
            case 0:
                BillingManager.LOGGER.debug("Checking in-app messages");
                return;
            case 1:
                BillingManager.LOGGER.debug("In-app messages check complete. No action needed.");
                return;
            case 2:
                BillingManager.LOGGER.debug("Querying purchases history for subscriptions");
                return;
            case 3:
                BillingManager.LOGGER.debug("Subscription purchase started successfully");
                return;
            case 4:
                BillingManager.LOGGER.debug("Purchase has been successfully registered");
                return;
            case 5:
                LoggerFactory.getLogger("BugReportHelper").debug("User attributes: {}", Analytics.userAttributes().current.get());
                return;

            case 6:
                LOG = LoggerFactory.getLogger("BugReportHelper");
                // Starts at 1024 characters because it collects one line for each MIME type.
                final StringBuilder codecsInfo = new StringBuilder(1024);
                for (final String codec : CodecTypes.MIME_TYPES) {
                    try {
                        // Each lookup has its own try, so a failure for one MIME type is logged
                        // and the rest are still listed. The two false arguments ask for decoders
                        // without requiring secure or tunneling support.
                        final List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(codec, false, false);
                        final ImmutableList.Builder<String> descriptions = ImmutableList.builderWithExpectedSize(decoderInfos.size());

                        for (final MediaCodecInfo info : decoderInfos) {
                            // Each entry reads like name (adaptive) (tunneling) (secure), and an
                            // absent flag adds no text. Locale.US keeps the formatting independent
                            // of the device locale.
                            descriptions.add(
                                String.format(
                                    Locale.US,
                                    "%s%s%s%s",
                                    info.name,
                                    // Add extra capability information.
                                    info.adaptive ? " (adaptive)" : "",
                                    info.tunneling ? " (tunneling)" : "",
                                    info.secure ? " (secure)" : ""
                                )
                            );
                        }

                        // Produces a line such as "  <mime> [nameA, nameB (secure)]"; an empty
                        // decoder list still prints empty brackets.
                        codecsInfo
                            .append("  ").append(codec)
                            .append(" [")
                            .append(TextUtils.join(", ", descriptions.build()))
                            .append("]\n");

                    } catch (Exception dnse) {
                        // Just ignore and go on with the next one.
                        LOG.warn("Failed to query decoders for: {}. Ignore\n", codec, dnse);
                    }
                }
                LOG.debug("Supported codecs:\n{}", codecsInfo);
                return;

            case 7:
                CatchupRecPublisher.LOG.debug("No recordings (auto) to purge");
                return;
            case 8:
                break;

            case 9:
                PlaylistUpdateWorker.LOG.debug("Scheduled work has been disposed.");
                break;

            case 10:
                LOG = SettingsLandingFragment.logger;
                analytics = Analytics.instance;
                // The app, user and local settings stores are cleared in turn before the player
                // settings are deleted.
                analytics.component.appSettings().store.clear();

                Analytics.instance.component.userSettings().store.clear();

                Analytics.ComponentHolder.localSettings().store.clear();
                // The player's settings are also held in memory; clearing the file does not reach them.
                Analytics.instance.component.getPlayerSettingsStore().preference.delete();

                // The stores are read back after clearing, so the log shows the values they now
                // report.
                LOG.info("Restored to default settings: {}, {}, {}", Analytics.instance.component.getPlayerSettingsStore().preference.get(),
                    Analytics.instance.component.userSettings(),
                    Analytics.ComponentHolder.localSettings()
                );
                return;

            case 11:
                LOG = SetupLandingFragment.LOG17;
                // cache() is null when the client has no disk cache, in which case only a log line
                // is written.
                Cache cache = Analytics.instance.component.getOkHttpClient().cache();
                if (cache != null) {
                    SetupLandingFragment.LOG17.debug("Deleting okhttp cache");

                    // The url iterator's remove evicts any entry still listed after evictAll, and
                    // flush then writes buffered cache state out.
                    cache.evictAll();

                    Iterator<String> urls = cache.urls();
                    while (urls.hasNext()) {
                        urls.next();
                        urls.remove();
                    }
                    cache.flush();

                    return;
                }
                SetupLandingFragment.LOG17.debug("No cache for okhttp. Nothing to delete.");
                return;


            case 12:
                LOG = SetupLandingFragment.LOG17;
                analytics = Analytics.instance;
                final Logger copierLogger = ContentResourcesCopier.logger;
                // Copies sit in a copies folder under the app files directory. deleteQuietly
                // removes it recursively and swallows failures, including a missing folder.
                File folder = new File(analytics.component.getFilesDir(), "copies");
                SetupLandingFragment.LOG17.debug("Deleting content resources copies: {}", folder);
                FileUtils.deleteQuietly(folder);
                return;

            case 13:
                // Delegates so that the reset runs under the NetworkMonitor class lock.
                resetNetworkObservable();
                return;

            case 14:
                // Kinds 14 and 15 and the default case only write debug lines through Assertions.
                Assertions.logDebug("Impression store write success");
                return;

            case 15:
                Assertions.logDebug("Rate limiter client write success");
                return;

            default:
                Assertions.logDebug("Wrote to cache");
        }
    }
}
