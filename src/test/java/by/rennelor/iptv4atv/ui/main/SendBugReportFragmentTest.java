package by.rennelor.iptv4atv.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.sharedconfig.SharedConfig2;

import by.rennelor.soltedor.host.HostTestRunner;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The bug report form, opened from the main menu, sends the report: the collected logs,
 * with the app's log file, are uploaded (Storage stand-in), the report is registered (Functions
 * stand-in) and the sent screen names the address. Opened by its deep link without a storage for
 * the reports, the failure is shown and nothing is sent.
 */
@RunWith(HostTestRunner.class)
public class SendBugReportFragmentTest {

    @Test
    public void filledFormIsSentWithTheLogsAndTheSentScreenFollows() throws Exception {
        MainMenuActivity activity = sendReport(true);

        settle(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BugReportSentFragment);
        Fragment sent = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("viewer@example.com", sent.requireArguments().getString("arg.email"));
        // The registration names the logs uploaded to the reports bucket and carries the message.
        String call = ShadowLog.getLogsForTag("FirebaseFunctions").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("call registerBugReport")).findFirst().get();
        assertTrue(call.contains("attachment=gs://project-placeholder-bug-reports/") && call.contains("No sound on channel 5"));
        // The uploaded logs hold the app's log file with what the app logged in this run. The Storage
        // stand-in keeps the bucket under the files dir of the context FirebaseApp was made with.
        File uploaded = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage/"
                + call.substring(call.indexOf("gs://") + 5, call.indexOf("logs.zip") + 8));
        try (ZipFile zip = new ZipFile(uploaded)) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("app.log")).readAllBytes(), StandardCharsets.UTF_8)
                    .contains("SendBugReportFragment - Email is valid: viewer@example.com"));
        }
    }

    @Test
    public void withoutAReportsStorageTheFailureIsShownAndTheFormStays() {
        // The remote config names no storage for the reports (the stand-in serves what a test sets).
        settle(() -> Analytics.remoteConfig().getState().getValue() != SharedConfig2.State.STATE_UNINITIALIZED);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("ept_storage_bug_reports", ""));
        MainMenuActivity activity = sendReport(false);

        settle(() -> ShadowToast.getLatestToast() != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SendBugReportFragment);
        assertTrue(ShadowLog.getLogsForTag("FirebaseFunctions").stream().noneMatch(log -> log.msg.startsWith("call registerBugReport")));
    }

    private static MainMenuActivity sendReport(boolean fromMenu) {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class, fromMenu ? null
                : MainMenuActivity.intentForBugReport(RuntimeEnvironment.getApplication())
                        .putExtra("is_deep_link_flag", true)).setup().get();
        if (fromMenu) {
            MainMenuFragment menu = (MainMenuFragment) GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(
                    activity.getSupportFragmentManager());
            menu.onGuidedActionClicked(menu.findActionById(MainMenuFragment.ACTION_REPORT_PROBLEM));
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        SendBugReportFragment form = (SendBugReportFragment) GuidedStepSupportFragment
                .getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
        form.findActionById(SendBugReportFragment.emailActionId).setEditDescription("viewer@example.com");
        form.findActionById(SendBugReportFragment.usernameActionId).setEditDescription("Viewer");
        form.findActionById(SendBugReportFragment.messageActionId).setEditDescription("No sound on channel 5");

        form.onGuidedActionClicked(form.findButtonActionById(GuidedAction.ACTION_ID_OK));
        return activity;
    }

    private static void settle(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }
}
