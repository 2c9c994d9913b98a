/*
 * Robolectric as the Android host, for the start and the tests: an Android TV device with the
 * system's TV provider and TV input manager, the decoders of a TV, a heap dumper and the process
 * memory that Android reports, that, like
 * Android, installs the manifest's content providers (FirebaseInitProvider among them) before
 * Application.onCreate.
 */
package by.rennelor.soltedor.host;

import javax.inject.Named;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.Debug;

import app.soltedor.SoltedorApplication;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.android.providers.tv.TvProvider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDebug;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

public class HostTestRunner extends RobolectricTestRunner {

    public HostTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass, defaultInjector()
                .bind(AndroidSandbox.TestEnvironmentSpec.class, new AndroidSandbox.TestEnvironmentSpec(HostEnvironment.class))
                .build());
    }

    @Override
    protected Class<?>[] getExtraShadows(FrameworkMethod method) {
        Class<?>[] shadows = super.getExtraShadows(method);
        Class<?>[] hostShadows = Arrays.copyOf(shadows, shadows.length + 2);
        hostShadows[shadows.length] = HeapDumper.class;
        hostShadows[shadows.length + 1] = ProcessMemory.class;
        return hostShadows;
    }

    /** Android answers one memory info for each asked process; the host gives the JVM's heap in use. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Runtime runtime = Runtime.getRuntime();
            int heapKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = heapKb;
                infos[i].dalvikPrivateDirty = heapKb;
            }
            return infos;
        }
    }

    /** Android's Debug writes the heap to an hprof file; the host's JVM writes its own heap. */
    @Implements(Debug.class)
    public static class HeapDumper extends ShadowDebug {
        @Implementation
        protected static void dumpHprofData(String fileName) throws IOException {
            ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(fileName, true);
        }
    }

    public static class HostEnvironment extends AndroidTestEnvironment {
        public HostEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
                               ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] plugins) {
            super(runtimeSdk, compileSdk, shadowProviders, plugins);
            setInstallContentProviders(true);
        }

        /**
         * An Android TV device: the live TV and leanback features, the system's TV provider, the
         * decoders of a TV; the runtime's default User-Agent.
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
            // The decoders of a TV (H.264, H.265, AAC, AC-3, MP3); they give out the samples they are given.
            addDecoder("avc", MediaFormat.MIMETYPE_VIDEO_AVC,
                    level(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCLevel51),
                    level(CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCLevel51),
                    level(CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel51));
            addDecoder("hevc", MediaFormat.MIMETYPE_VIDEO_HEVC,
                    level(CodecProfileLevel.HEVCProfileMain, CodecProfileLevel.HEVCMainTierLevel51),
                    level(CodecProfileLevel.HEVCProfileMain10, CodecProfileLevel.HEVCMainTierLevel51));
            addDecoder("aac", MediaFormat.MIMETYPE_AUDIO_AAC);
            addDecoder("ac3", MediaFormat.MIMETYPE_AUDIO_AC3);
            addDecoder("mp3", MediaFormat.MIMETYPE_AUDIO_MPEG);
        }

        /** Video decoders are the vendor's hardware ones, audio decoders the platform's software ones. */
        private static void addDecoder(String name, String mime, CodecProfileLevel... levels) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mime);
            boolean video = mime.startsWith("video/");
            String codec = "c2." + (video ? "vendor." : "android.") + name + ".decoder";
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(codec)
                    .setIsVendor(video).setIsHardwareAccelerated(video).setIsSoftwareOnly(!video)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(format).setProfileLevels(levels)
                            .setColorFormats(video ? new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible} : null)
                            .build())
                    .build());
            ShadowMediaCodec.addDecoder(codec, new ShadowMediaCodec.CodecConfig(512 * 1024, 512 * 1024, (in, out) -> out.put(in)));
        }

        private static CodecProfileLevel level(int profile, int level) {
            CodecProfileLevel profileLevel = new CodecProfileLevel();
            profileLevel.profile = profile;
            profileLevel.level = level;
            return profileLevel;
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
