/*
 * Robolectric as the Android host, for the start and the tests: an Android TV device with the
 * system's TV provider and TV input manager that, like Android, installs the manifest's content providers
 * (FirebaseInitProvider among them) before Application.onCreate.
 */
package by.rennelor.soltedor.host;

import javax.inject.Named;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;

import app.soltedor.SoltedorApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import com.android.providers.tv.TvProvider;

import org.junit.runners.model.InitializationError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public class HostTestRunner extends RobolectricTestRunner {

    public HostTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector()
                .bind(AndroidSandbox.TestEnvironmentSpec.class, new AndroidSandbox.TestEnvironmentSpec(HostEnvironment.class))
                .build());
    }

    public static class HostEnvironment extends AndroidTestEnvironment {
        public HostEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                               ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }

        /**
         * An Android TV device: the live TV and leanback features, and the system's TV provider; the
         * runtime's default User-Agent.
         */
        @Override
        public void setUpApplicationState(String tmpDirName, ConfigurationStrategy.Configuration configuration,
                                          AndroidManifest appManifest) {
            // Android's runtime sets the default HTTP User-Agent (RuntimeInit) before any app code runs.
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; "
                    + Build.MODEL + " Build/" + Build.ID + ")");
            super.setUpApplicationState(tmpDirName, configuration, appManifest);
            ShadowPackageManager packageManager = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            packageManager.setSystemFeature(PackageManager.FEATURE_LIVE_TV, true);
            packageManager.setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
            // The TV input manager service answers with nothing: no inputs, no blocked ratings.
            ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class,
                    (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                            new Class<?>[] {ITvInputManager.class}, HostEnvironment::answerNothing));
            Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        }

        private static Object answerNothing(Object proxy, Method method, Object[] args) {
            Class<?> type = method.getReturnType();
            if (type == List.class) {
                return Collections.emptyList();
            }
            return type.isPrimitive() && type != void.class ? ReflectionHelpers.defaultValueForType(type.getName()) : null;
        }

        /**
         * The app's start goes on in the background (sign-in, FCM, memory watcher) and ends by
         * setting the memory monitor; the host lets it finish before it terminates the app.
         */
        @Override
        public void tearDownApplication() {
            if (RuntimeEnvironment.application instanceof SoltedorApplication) {
                SoltedorApplication app = (SoltedorApplication) RuntimeEnvironment.application;
                long deadline = System.currentTimeMillis() + 10_000;
                while (app.memoryMonitor == null && System.currentTimeMillis() < deadline) {
                    ShadowLooper.idleMainLooper();
                    Thread.yield();
                }
            }
            super.tearDownApplication();
        }
    }
}
