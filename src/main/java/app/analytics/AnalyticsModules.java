/*
 * Builds the fixed list of event subscribers that ConsumerEventSink receives at construction, and
 * the list depends on which constructor is used. The int constructor goes through
 * createSubscribers and gets either thirty Firebase Analytics loggers that share one
 * FirebaseAnalytics instance or six local stats collectors. The FirebaseCrashlytics constructor
 * instead passes six reporters from app.analytics2, all given the same Crashlytics object. Each
 * list handed to the superclass is an ImmutableList, so it cannot be modified after it is built.
 */
package app.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics2.ChannelInfoReporter;
import app.analytics2.NetworkStateReporter;
import app.analytics2.PlaybackStateReporter;
import app.analytics2.PlaylistInstalledReporter;
import app.analytics2.PlaylistReporter;
import app.analytics2.StreamInfoReporter;

import app.analytics3.AnalyticsEventReporter;
import app.analytics3.AppStartAnalytics;
import app.analytics3.BillingPurchaseReporter;
import app.analytics3.DeepLinkLogger;
import app.analytics3.DeviceInfoTracker;
import app.analytics3.GenericEventLogger;
import app.analytics3.MemoryTrimLogger;
import app.analytics3.NetworkStatusLogger;
import app.analytics3.PlaybackInfoLogger;
import app.analytics3.PlaybackRecoverLogger;
import app.analytics3.PlaybackStoppedLogger;
import app.analytics3.PlaylistInstallLogger;
import app.analytics3.PlaylistOverviewLogger;
import app.analytics3.PreviewDisabledLogger;
import app.analytics3.RecordingEventReporter;
import app.analytics3.ScheduledEventLogger;
import app.analytics3.SessionExtendLogger;
import app.analytics3.SessionMemoryTrimReporter;
import app.analytics3.SessionWarningReporter;
import app.analytics3.SetupDataUriReporter;
import app.analytics3.SignInReporter;
import app.analytics3.TimeShiftAnalytics;
import app.analytics3.TvSessionLogger;
import app.analytics3.UdpxyChangedLogger;
import app.analytics3.UserActionLogger;
import app.analytics3.UserAgentChangedLogger;
import app.analytics3.UserPropertiesLogger;
import app.analytics3.WatchingTvLogger;
import app.analytics3.YoutubeOpenedLogger;

import analytics.ConsumerEventSink;

import localstats.AppStatsCollector;
import localstats.ChannelStatsCollector;
import localstats.PlaylistStatsCollector;
import localstats.SessionStatsCollector;
import localstats.StreamStatsCollector;
import localstats.UsageStatsCollector;

import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


/**
 * Collection of all {@link analytics.EventSubscriber}s used for Analytics reporting.
 */
public final class AnalyticsModules extends ConsumerEventSink {

    public AnalyticsModules(Context context, int kind) {
        // The list is built in a static helper because the super call must come first in a
        // constructor, before any instance code can run.
        super(createSubscribers(context, kind));
    }

    public AnalyticsModules(Context context, FirebaseCrashlytics dependencies) {
        // Every reporter here shares the given Crashlytics object. PlaybackStateReporter is the
        // only one built without the context.
        super(ImmutableList.of(
                new NetworkStateReporter(context, dependencies),
                new PlaybackStateReporter(dependencies),
                new PlaylistReporter(context, dependencies),
                new StreamInfoReporter(context, dependencies),
                new ChannelInfoReporter(context, dependencies),
                new PlaylistInstalledReporter(context, dependencies))
        );
    }

    // Kind 2 selects the local stats collectors, any other kind the Firebase Analytics loggers
    private static ImmutableList createSubscribers(Context context, int kind) {
        // Any kind other than 2, including 0 and negative values, takes this Firebase branch.
        if (kind != 2) {
            // Fetched once per construction and shared by all thirty loggers below.
            // FirebaseAnalytics.getInstance returns the app-wide instance for the context.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            // The analytics3 StreamInfoReporter is written with its full package because the
            // imported StreamInfoReporter name refers to the app.analytics2 class.
            return ImmutableList.of(
                    new NetworkStatusLogger(context, analytics),
                    new DeviceInfoTracker(context, analytics),
                    new AppStartAnalytics(analytics),
                    new SignInReporter(context, analytics),
                    new AnalyticsEventReporter(analytics),
                    new PlaybackInfoLogger(context, analytics),
                    new WatchingTvLogger(context, analytics),
                    new PlaylistOverviewLogger(context, analytics),
                    new PlaylistInstallLogger(context, analytics),
                    new app.analytics3.StreamInfoReporter(context, analytics),
                    new UdpxyChangedLogger(context, analytics),
                    new UserActionLogger(context, analytics),
                    new GenericEventLogger(analytics),
                    new ScheduledEventLogger(analytics),
                    new UserPropertiesLogger(context, analytics),
                    new SessionExtendLogger(analytics),
                    new TvSessionLogger(context, analytics),
                    new PlaybackRecoverLogger(context, analytics),
                    new PlaybackStoppedLogger(context, analytics),
                    new DeepLinkLogger(context, analytics),
                    new YoutubeOpenedLogger(context, analytics),
                    new BillingPurchaseReporter(context, analytics),
                    new MemoryTrimLogger(context, analytics),
                    new SessionMemoryTrimReporter(context, analytics),
                    new TimeShiftAnalytics(context, analytics),
                    new SessionWarningReporter(context, analytics),
                    new RecordingEventReporter(context, analytics),
                    new SetupDataUriReporter(context, analytics),
                    new UserAgentChangedLogger(context, analytics),
                    new PreviewDisabledLogger(context, analytics));
        }
        // Reached only for kind 2. None of these collectors receive a Firebase object, and
        // UsageStatsCollector gets no context either.
        return ImmutableList.of(
                new SessionStatsCollector(context),
                new AppStatsCollector(context),
                new PlaylistStatsCollector(context),
                new StreamStatsCollector(context),
                new ChannelStatsCollector(context),
                new UsageStatsCollector());
    }
}
