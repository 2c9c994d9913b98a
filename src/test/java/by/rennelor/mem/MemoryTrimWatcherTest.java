package by.rennelor.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import analytics.Analytics;

import app.memory.MemoryTroubleshooter;
import app.sharedconfig.SharedConfig2;
import app.soltedor.SoltedorApplication;

import by.rennelor.iptv4atv.ui.main.MainMenuActivity;
import by.rennelor.iptv4atv.ui.setup.AddPlaylistTest;
import by.rennelor.soltedor.R;
import by.rennelor.soltedor.host.HostTestRunner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A memory trim that the system reports to the application reaches the memory watcher,
 * which reports the levels its config lists to analytics; memory troubleshooting dumps the heap.
 */
@RunWith(HostTestRunner.class)
public class MemoryTrimWatcherTest {

    @Test
    public void trimLevelListedForAnalyticsIsReported() throws Exception {
        SoltedorApplication app = (SoltedorApplication) RuntimeEnvironment.getApplication();
        settle(() -> app.memoryMonitor != null);
        // The stand-in serves the defaults it is given; a test sets them as the remote side would.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("cfg_memory_trim_watcher", "{\"analytics\": [\"running-low\"], \"processing\": "
                + "{\"memoryTrimLevels\": {\"running-low\": {\"throttleMs\": 60000}}}}"));
        Analytics.remoteConfig().fetch();
        settle(() -> Analytics.remoteConfig().getState().getValue() == SharedConfig2.State.STATE_UPDATED);

        // The watcher takes the new config in the background: repeat the trim until it is handled.
        settle(() -> {
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
            LockSupport.parkNanos(20_000_000L);
            return trimReports() > 0;
        });
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Thread.sleep(500);
        // Repeats within the level's throttle and levels the config does not list are not reported.
        assertEquals(1, trimReports());
        // Each trim logs the process memory that the device reports.
        assertTrue(ShadowLog.getLogsForTag("MemoryTrimWatcher").stream()
                .anyMatch(log -> log.msg.contains("onTrimMemory: ") && log.msg.contains("Stats:\n")));
    }

    /**
     * With memory troubleshooting on, an uncaught error whose root cause is running out of
     * memory leaves a heap dump, which the next main menu reports.
     */
    @Test
    public void uncaughtOutOfMemoryLeavesAHeapDumpThatTheNextMainMenuReports() throws Exception {
        SoltedorApplication app = (SoltedorApplication) RuntimeEnvironment.getApplication();
        settle(() -> app.memoryMonitor != null);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        File dump = new File(app.getFilesDir(), "hprof/oom-last.hprof");
        AddPlaylistTest.setConfig("cfg_memory_troubleshoot_enable", true);
        Analytics.remoteConfig().fetch();
        try {
            settle(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof MemoryTroubleshooter);
            Thread failing = new Thread(() -> {
                throw new IllegalStateException(new OutOfMemoryError("Failed to allocate"));
            });
            failing.start();
            failing.join();

            assertTrue(dump.length() > 0);
            Robolectric.buildActivity(MainMenuActivity.class).setup();
            assertEquals(app.getString(R.string.iptv_memory_issue_toast, app.getString(R.string.app_name),
                    app.getString(R.string.iptv_main_report_problem_action_title),
                    app.getString(R.string.iptv_settings_landing_title)), ShadowToast.getTextOfLatestToast());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            dump.delete();
        }
    }

    private static long trimReports() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(log -> log.msg.startsWith("logEvent memory_trim")).count();
    }

    private static void settle(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
