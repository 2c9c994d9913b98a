package analytics;

import android.content.Context;

import app.sharedconfig.SharedConfig;
import app.tvinput.di.AppComponentApi;
import app.tvinput.di.ServiceConfigs;

import billing.BillingManager;

import com.squareup.moshi.Moshi;

import perf.PerfTracer;

/**
 * The application's component graph, reachable from code that Android creates itself (services,
 * workers, receivers). SoltedorApplication sets instance in attachBaseContext, before anything else
 * reads it; the static getters below read the app component of that instance.
 */
public final class Analytics {

    public static Analytics instance;

    public final AppComponentApi component;
    public final ServiceConfigs configs;

    public Analytics(AppComponentApi component, ServiceConfigs configs) {
        this.component = component;
        this.configs = configs;
    }

    /**
     * Events go to every sink through dispatch; errors go to every error listener (Crashlytics
     * among them) through notifyError.
     */
    public static AnalyticsHub hub() {
        return instance.component.getAnalytics();
    }

    public static PerfTracer perfTracer() {
        return instance.component.getPerfTracer();
    }

    public static SharedConfig remoteConfig() {
        return instance.component.getEpgStore();
    }

    public static Context context() {
        return instance.component.getContext();
    }

    public static Moshi moshi() {
        return instance.component.getConverter();
    }

    public static BillingManager billing() {
        return instance.component.getBillingManager();
    }

    public static String inputId() {
        return instance.component.getInputId();
    }
}
