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
import app.common.Assertions;
import app.core.Analytics;
import app.modules.ComponentModule;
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

import rb.j_2;

import uh.i_2;

public class SoltedorApplication extends Application {

    public Logger log;

    public final oh.b_2 disposables = new oh.b_2(0);

    public MemoryTrimWatcher memoryMonitor;

    @Override
    public final void attachBaseContext(Context baseContext) {
        if (!j_2.a(null)) {
            Log.d("SolteDorApp", "Forcing language: null");
            baseContext = LocaleUtils.withLocale(baseContext, null);
        }

        // Components are built before super.attachBaseContext, so Analytics.instance exists by the
        // time onCreate reads it.
        AppComponent appComponent = new AppComponent(
                new ComponentModule(),
                new ComponentModule(),
                this,
                baseContext,
                null
        );

        // The input id comes from the IptvTvInputService component and is handed to the service
        // config.
        String inputId = TvContract.buildInputId(
                new ComponentName(baseContext, IptvTvInputService.class)
        );

        Analytics.instance = new Analytics(
                appComponent,
                new ServiceConfigComponent(
                        new ConfigHolder(),
                        appComponent,
                        inputId
                )
        );

        // The parent receives the context as possibly replaced by LocaleUtils above.
        super.attachBaseContext(baseContext);
    }

    @Override
    public final void onCreate() {
        Log.d("SolteDorApp", "Application.onCreate called");

        super.onCreate();

        // Depends on attachBaseContext having run, which Android does before onCreate.
        AppComponentApi appComponent = Analytics.instance.component;

        log = LoggerFactory.getLogger("SolteDorApp");
        log.trace("******* onCreate");

        // Main-thread scheduler bound to the main looper
        {
            Looper looper = Looper.getMainLooper();
            mh.b0_2 mainScheduler = nh.b_2.a;

            boolean supportsAsync;

            if (looper == null) {
                throw new NullPointerException("looper == null");
            } else {
                // From API 22, asynchronous messages are always available. Below that, a probe on
                // a pooled message decides.
                if (Build.VERSION.SDK_INT >= 22) {
                    supportsAsync = true;
                } else {
                    boolean checkAsync = true;
                    Message message = Message.obtain();
                    // Reflectively detects whether asynchronous messages are supported.
                    try {
                        nh.a_2.a(message);
                    } catch (NoSuchMethodError e) {
                        checkAsync = false;
                    }
                    supportsAsync = checkAsync;

                    // The probe message is returned to the pool whether or not the probe
                    // succeeded.
                    message.recycle();
                }
                nh.c_2 handlerScheduler = new nh.c_2(new Handler(looper), supportsAsync);
                Assertions.mainThreadScheduler = new SwitchFunction(handlerScheduler, 8);
            }
        }

        Logger errorLogger = RxErrorLog.LOG;
        ki.a_2.a = new DispatchingCallbacks(18);

        Logger uncaughtLogger = UncaughtExceptionLogger.LOG;
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Not installed twice. The handler already in place is kept as the delegate.
        if (!(defaultHandler instanceof UncaughtExceptionLogger)) {
            UncaughtExceptionLogger exceptionLogger = UncaughtExceptionLogger.INSTANCE;
            exceptionLogger.delegate = defaultHandler;
            Thread.setDefaultUncaughtExceptionHandler(exceptionLogger);
        }
        UncaughtExceptionLogger.LOG.trace("UncaughtExceptionHandler is ready");

        // Runs after the crash handler is installed, so uncaught failures from init pass through
        // it.
        Analytics.get().init();

        Logger deepLinkLogger = DeepLinkReceiver.LOG;
        IntentFilter filter = new IntentFilter("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
        g1.a_2.b(this).c(new DeepLinkReceiver(), filter);

        ActionRunnable authAction = new ActionRunnable(2, this, appComponent);
        new vh.j_2(authAction, 1)
                .o(mi.a_2.c)
                .a(new i_2());
    }

    @Override
    public final void onTerminate() {
        AppComponentApi appComponent = Analytics.instance.component;
        FcmManager fcmManager = appComponent.fcmManager();
        FcmManager.LOG.trace("Stop");
        fcmManager.disposables.f();
        AuthManager authManager = appComponent.authManager();
        AuthManager.LOG.trace("Stop");
        // The auth listener is removed before the subscriptions are disposed.
        authManager.auth.d.remove(authManager.authStateListener);
        authManager.disposables.f();
        memoryMonitor.disposables.f();
        memoryMonitor = null;
        disposables.f();

        super.onTerminate();
    }
}
