package by.rennelor.iptv4atv.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import analytics.Analytics;

import app.sharedconfig.SharedConfig2;

import by.rennelor.soltedor.host.HostTestRunner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 31: the bug report form, opened by its deep link, sends the report: the collected logs are
 * uploaded (Storage stand-in), the report is registered (Functions stand-in) and the sent screen
 * names the address. Without a storage for the reports the failure is shown and nothing is sent.
 */
@RunWith(HostTestRunner.class)
public class SendBugReportFragmentTest {

    @Test
    public void filledFormIsSentWithTheLogsAndTheSentScreenFollows() {
        MainMenuActivity activity = sendReport();

        settle(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof BugReportSentFragment);
        Fragment sent = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("viewer@example.com", sent.requireArguments().getString("arg.email"));
        // The registration names the logs uploaded to the reports bucket and carries the message.
        assertTrue(ShadowLog.getLogsForTag("FirebaseFunctions").stream().anyMatch(log -> log.msg.startsWith("call registerBugReport")
                && log.msg.contains("attachment=gs://project-placeholder-bug-reports/") && log.msg.contains("No sound on channel 5")));
    }

    @Test
    public void withoutAReportsStorageTheFailureIsShownAndTheFormStays() {
        // The remote config names no storage for the reports (the stand-in serves what a test sets).
        settle(() -> Analytics.remoteConfig().getState().getValue() != SharedConfig2.State.STATE_UNINITIALIZED);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("ept_storage_bug_reports", ""));
        MainMenuActivity activity = sendReport();

        settle(() -> ShadowToast.getLatestToast() != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SendBugReportFragment);
        assertTrue(ShadowLog.getLogsForTag("FirebaseFunctions").stream().noneMatch(log -> log.msg.startsWith("call registerBugReport")));
    }

    private static MainMenuActivity sendReport() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class,
                MainMenuActivity.intentForBugReport(RuntimeEnvironment.getApplication())
                        .putExtra("is_deep_link_flag", true)).setup().get();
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
