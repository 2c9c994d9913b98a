/*
 * Hosts the main menu as the root guided step, or opens the bug report screen directly when it was
 * started from a deep link with the bug_report action. After the menu is added, it subscribes to
 * billing in-app messages for the activity's lifecycle. When a remote config flag is on, it also
 * checks the heap dump directory and shows a toast telling the user to report the problem if any
 * file is present.
 */
package by.rennelor.iptv4atv.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.GuidedStepSupportFragment;

import analytics.Analytics;

import by.rennelor.deep.AppDeepLink;
import by.rennelor.iptv4atv.ui.BaseFragmentActivity;
import by.rennelor.soltedor.R;

import app.install.MemoryIssues;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.rxjava3.internal.functions.Functions;

import app.rx.LoggingErrorConsumerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import storage.HeapDumpStorage;

import app.toast.ToastUtils;

public class MainMenuActivity extends BaseFragmentActivity {

    public static final Logger LOG = LoggerFactory.getLogger("MainMenuActivity");

    @NonNull
    @AppDeepLink
    public static Intent intentForBugReport(@NonNull Context appContext) {
        // onCreate compares against this action, but only honours it when the intent also carries
        // is_deep_link_flag set to true.
        return new Intent(appContext, MainMenuActivity.class)
                .setAction("bug_report");
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        LOG.trace("onCreate() called");
        super.onCreate(savedInstanceState);

        // Runs before the remote config flag is read further down in this method.
        Analytics.remoteConfig().activate();

        Intent intent = getIntent();
        // Without the flag the action is ignored, so an intent with action bug_report but no flag
        // still opens the normal menu.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            String action = intent.getAction();
            LOG.debug("Created with action: {} and params: {}", action, intent.getExtras());
            if ("bug_report".equals(action)) {
                // Returns early, so the bug report path skips both the billing messages and the
                // heap dump check.
                GuidedStepSupportFragment.addAsRoot(this, new SendBugReportFragment(), android.R.id.content);
                return;
            }
            // otherwise go to default flow
        }

        GuidedStepSupportFragment.addAsRoot(this, new MainMenuFragment(), android.R.id.content);

        // Completion is ignored and errors are only logged; the subscription is tied to the
        // activity through bindToLifecycle().
        Analytics.billing()
                .showInAppMessages(this)
                .compose(bindToLifecycle())
                .subscribe(Functions.EMPTY_ACTION,
                        LoggingErrorConsumerFactory.create(LOG, "billing in-app messages", null));

        if (Analytics.remoteConfig().getBoolean("cfg_memory_troubleshoot_enable")) {
            HeapDumpStorage storage = Analytics.instance.component.heapDumpStorage();
            // Stays null when the directory is null or empty, or when dir.list() returns null,
            // which File.list does on an I/O error or when the path is not a directory.
            ArrayList<File> hprofs = null;
            File dir = storage.dir;
            if (dir != null) {
                String[] names = dir.list();
                if (names != null && names.length != 0) {
                    hprofs = new ArrayList<>(names.length);
                    for (String name : names) {
                        hprofs.add(new File(storage.dir, name));
                    }
                }
            }
            // Any file in the dump directory counts, whatever its name or extension.
            if (hprofs != null && !hprofs.isEmpty()) {
                MemoryIssues.LOG.debug("There are hprofs [{}]. Show toast.", TextUtils.join(", ", hprofs));
                ToastUtils.show(this,
                        getString(R.string.iptv_memory_issue_toast, getString(R.string.app_name),
                                getString(R.string.iptv_main_report_problem_action_title),
                                getString(R.string.iptv_settings_landing_title)));
            } else {
                MemoryIssues.LOG.debug("No hprofs detected.");
            }
        }
    }

    @Override
    public final void onPause() {
        LOG.trace("onPause() called");
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        LOG.trace("onDestroy() called");
        super.onDestroy();
    }
}
