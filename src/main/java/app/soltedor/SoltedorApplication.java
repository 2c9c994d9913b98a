/*
 * Application subclass that builds the dependency graph and the global Analytics instance before
 * any other startup code runs, then installs process-wide hooks in onCreate. attachBaseContext
 * creates the AppComponent and stores Analytics.instance, and both onCreate and onTerminate read
 * Analytics.instance.component, so that assignment must come first. onCreate sets the RxJava
 * main-thread scheduler and error handler, chains an uncaught-exception logger, registers the
 * deep-link receiver and starts auth work on the IO scheduler. onTerminate stops FCM, auth, memory
 * watching and the application's own subscriptions, in that order.
 */
package app.soltedor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import app.analytics3.SwitchFunction;
import app.auth.ActionRunnable;
import app.auth.AuthManager;
import app.appcheck.DispatchingCallbacks;
import checks.Assertions;
import analytics.Analytics;
import app.modules.MiscModule;
import app.provider.ConfigHolder;
import app.rx.RxErrorLog;
import app.tvinput.di.AppComponent;
import app.tvinput.di.AppComponentApi;
import app.tvinput.di.ServiceConfigComponent;
import app.util.LocaleUtils;
import app.util.UncaughtExceptionLogger;

import by.rennelor.fcm.FcmManager;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.mem.MemoryTrimWatcher;

import deeplink.DeepLinkReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Strings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SoltedorApplication extends Application {

    /**
     * Assigned in onCreate; NetworkEventConsumer reads it through its owner.
     */
    public Logger log;

    /**
     * Holds the application's own subscriptions; it is disposed in onTerminate.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set from outside this class; onTerminate disposes its subscriptions and then clears the
     * field.
     */
    public MemoryTrimWatcher memoryMonitor;

    @Override
    public final void attachBaseContext(Context baseContext) {
        if (!Strings.isNullOrEmpty(null)) {
            Log.d("SolteDorApp", "Forcing language: null");
            baseContext = LocaleUtils.withLocale(baseContext, null);
        }

        AppComponent appComponent = new AppComponent(
                new MiscModule(),
                new MiscModule(),
                this,
                baseContext,
                null
        );

        // The TV input id is derived from the IptvTvInputService component and handed to the
        // service config component.
        String inputId = TvContract.buildInputId(
                new ComponentName(baseContext, IptvTvInputService.class)
        );

        // Analytics.instance is set before super.attachBaseContext, so it already exists when
        // onCreate runs.
        Analytics.instance = new Analytics(
                appComponent,
                new ServiceConfigComponent(
                        new ConfigHolder(),
                        appComponent,
                        inputId
                )
        );

        super.attachBaseContext(baseContext);
    }

    @Override
    public final void onCreate() {
        Log.d("SolteDorApp", "Application.onCreate called");

        super.onCreate();

        AppComponentApi appComponent = Analytics.instance.component;

        log = LoggerFactory.getLogger("SolteDorApp");
        log.trace("******* onCreate");

        // Main-thread scheduler bound to the main looper
        {
            // The looper is checked before use: a null looper throws NullPointerException rather
            // than building a scheduler.
            Looper looper = Looper.getMainLooper();
            Scheduler mainScheduler = AndroidSchedulers.mainThread();


            if (looper == null) {
                throw new NullPointerException("looper == null");
            } else {
                // Asynchronous messages are used where the platform supports them.
                Scheduler handlerScheduler = AndroidSchedulers.from(looper, true);
                // Later requests for the main-thread scheduler are routed through SwitchFunction
                // kind 8, which receives the scheduler built above.
                RxAndroidPlugins.setMainThreadSchedulerHandler(new SwitchFunction(handlerScheduler, 8));

            }
        }

        Logger errorLogger = RxErrorLog.LOG;
        // Sets the global handler for errors RxJava cannot deliver to a subscriber, which replaces
        // the default rethrow to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new DispatchingCallbacks(18));

        Logger uncaughtLogger = UncaughtExceptionLogger.logger;
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check keeps the logger from wrapping itself if this runs again; the
        // previous default handler is stored on the logger.
        if (!(defaultHandler instanceof UncaughtExceptionLogger)) {
            UncaughtExceptionLogger exceptionLogger = UncaughtExceptionLogger.INSTANCE;
            exceptionLogger.defaultHandler = defaultHandler;
            Thread.setDefaultUncaughtExceptionHandler(exceptionLogger);
        }
        UncaughtExceptionLogger.logger.trace("UncaughtExceptionHandler is ready");

        // Analytics init runs only after the error hooks above are in place.
        Analytics.get().init();

        Logger deepLinkLogger = DeepLinkReceiver.LOG;
        IntentFilter filter = new IntentFilter("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
        // The receiver is registered with the in-process LocalBroadcastManager, so it gets only
        // the deep-link action broadcasts sent through that manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(new DeepLinkReceiver(), filter);

        ActionRunnable authAction = new ActionRunnable(2, this, appComponent);
        // The auth action runs on the IO scheduler off the main thread; the subscription is not
        // kept, and an error with no consumer goes to the RxJava error handler set above.
        Completable.fromAction(authAction)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public final void onTerminate() {
        AppComponentApi appComponent = Analytics.instance.component;
        // Each manager's subscriptions are disposed in turn; for auth, the state listener is
        // removed before its disposables are disposed.
        FcmManager fcmManager = appComponent.getFcmManager();
        FcmManager.LOG.trace("Stop");
        fcmManager.disposables.dispose();
        AuthManager authManager = appComponent.getAuthManager();
        AuthManager.LOG.trace("Stop");
        authManager.firebaseAuth.removeAuthStateListener(authManager.authStateListener);
        authManager.disposables.dispose();
        memoryMonitor.disposables.dispose();
        memoryMonitor = null;
        // The application's own subscriptions are disposed last, just before the platform
        // callback.
        disposables.dispose();

        super.onTerminate();
    }
}
