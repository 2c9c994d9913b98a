/*
 * Dagger factory that builds one of three objects from two dependency Providers. Selector 0 wires
 * a Context and FirebaseCrashlytics into an AnalyticsHub. Selector 1 registers a fixed list of FCM
 * handlers with an FcmManager, one of them bound to an AnalyticsHub. Any other selector builds
 * AnalyticsPrefs from a Context and Moshi. Each get() resolves both dependencies and creates new
 * objects.
 */
package app.provider;

import android.content.Context;

import app.analytics.AnalyticsModules;
import app.analytics.CrashReportHandler;
import analytics.AnalyticsHub;
import analytics.SetUserPropertyModule;
import app.functions2.BugReportFcmFeature;
import app.fcm.FcmHandlerRegistry;
import app.fcm.FcmTokenHandlerFactory;
import fcm.PlaylistUpdateCommand;
import app.settings.AnalyticsPrefs;
import app.sharedconfig.SharedConfigFcmHandler;
import app.topics.FcmTopicHandler;

import by.rennelor.fcm.FcmManager;

import com.google.common.collect.ImmutableList;

import com.squareup.moshi.Moshi;

import javax.inject.Provider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dagger.internal.Factory;

public final class MultiProvider implements Factory {

    public final int selector;
    public final Provider firstDependency;
    public final Provider secondDependency;

    public MultiProvider(final Provider firstDependency, final Provider secondDependency, final int selector) {
        this.selector = selector;
        this.firstDependency = firstDependency;
        this.secondDependency = secondDependency;
    }

    @Override
    public Object get() {
        switch (selector) {
            case 0: {
                final Context context = (Context) firstDependency.get();
                final FirebaseCrashlytics crashlytics = (FirebaseCrashlytics) secondDependency.get();
                // Expected sizes are hints only; the hub receives three modules and one handler.
                final ImmutableList.Builder modules = ImmutableList.builderWithExpectedSize(4);
                final ImmutableList.Builder handlers = ImmutableList.builderWithExpectedSize(2);
                modules.add(new AnalyticsModules(context, 1));
                modules.add(new AnalyticsModules(context, 2));
                // The same Crashlytics instance feeds both this module and the crash report
                // handler.
                modules.add(new AnalyticsModules(context, crashlytics));
                handlers.add(new CrashReportHandler(crashlytics));
                return new AnalyticsHub(modules.build(), handlers.build());
            }
            case 1: {
                final AnalyticsHub analyticsHub = (AnalyticsHub) firstDependency.get();
                final FcmManager fcmManager = (FcmManager) secondDependency.get();
                // Handlers are created fresh on every get() in this fixed order, and
                // ImmutableList.of rejects null elements; only SetUserPropertyModule uses the
                // AnalyticsHub.
                final ImmutableList handlers = ImmutableList.of(
                        new PlaylistUpdateCommand(),
                        new FcmTopicHandler(),
                        new BugReportFcmFeature(),
                        new SetUserPropertyModule(analyticsHub),
                        new SharedConfigFcmHandler(),
                        new FcmTokenHandlerFactory()
                );
                return new FcmHandlerRegistry(fcmManager, handlers);
            }
            default: {
                final Context context = (Context) firstDependency.get();
                final Moshi moshi = (Moshi) secondDependency.get();
                // This AnalyticsPrefs is the dependency GeneralProvider's selector 1 casts for
                // UserAttributesStore.
                return new AnalyticsPrefs(context, moshi);
            }
        }
    }
}
