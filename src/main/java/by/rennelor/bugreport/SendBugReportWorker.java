/*
 * Queues and runs a background job that sends a bug report. enqueue stores the username, email and
 * message as work input data and requires a connected network. It submits the request as unique
 * work under a fixed name. createWork rebuilds the BugReport from that data and passes it,
 * together with the Single from LogCollectorFactory, to BugReporter.registerBugReport. The job
 * reports success when registration completes and failure on any error.
 */
package by.rennelor.bugreport;

import android.content.Context;
import android.os.Build;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.rxjava3.RxWorker;
import androidx.work.WorkerParameters;

import app.functions2.BugReport;

import analytics.Analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;


import app.logging2.LogCollectorFactory;

import androidx.work.impl.WorkManagerImpl;


public final class SendBugReportWorker extends RxWorker {

    public static final Logger log = LoggerFactory.getLogger("SendBugReportWorker");

    public SendBugReportWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public static void enqueue(BugReport bugReport) {
        Map<String, Object> inputData = new HashMap<>();
        inputData.put("username", bugReport.username);
        inputData.put("email", bugReport.email);
        inputData.put("message", bugReport.message);

        Data workData = new Data(inputData);

        // Validates that the input data can be serialized.
        Data.toByteArrayInternalV1(workData);

        // This set stays empty, so the request gets no content URI triggers.
        Set contentUri = new LinkedHashSet<>();

        boolean idle;
        // On API 23 and above idle is true, so the request also waits for the device to be idle;
        // below that there is no idle constraint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            idle = true;
        } else {
            idle = false;
        }

        // Content URI triggers are only used from API 24; older versions get an empty set.
        Set contentUriTriggers = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? CollectionsKt.toSet(contentUri)
                : SetsKt.emptySet();
        boolean requiresDeviceIdle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && idle;

        // Constraint arguments in order: connected network, no charging, device idle as computed,
        // no battery-not-low, no storage-not-low, -1 for both content trigger delays, then the
        // trigger set.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SendBugReportWorker.class)
                .setInputData(workData)
                .setConstraints(new Constraints(
                        NetworkType.CONNECTED, false,
                        requiresDeviceIdle, false, false, -1L, -1L,
                        contentUriTriggers
                ))
                .build();

        log.debug("Enqueueing work: {} with idle requirement: {}",
                "tag.work.bug.report.send", idle
        );

        // With APPEND_OR_REPLACE, a request under this name is chained after pending work of the
        // same name, or starts a new chain if that work failed or was cancelled.
        WorkManagerImpl.getInstance(Analytics.context())
                .enqueueUniqueWork("tag.work.bug.report.send", ExistingWorkPolicy.APPEND_OR_REPLACE, Collections.singletonList(request));
    }

    @Override
    public final Single<Result> createWork() {
        Data builtInData = getInputData();
        // The collected log files are handed to the reporter for the send chain.
        Single mainLoopScheduler = LogCollectorFactory.create();

        log.debug("Creating work with input data: {}", builtInData.getKeyValueMap());

        // The reporter comes from the component held by Analytics.instance.
        BugReporter reporter = Analytics.instance.component.getBugReports();

        // A missing key throws NullPointerException while the work is created, before any Single
        // is returned.
        BugReport bugReport = new BugReport(
                Objects.requireNonNull(builtInData.getString("username")),
                Objects.requireNonNull(builtInData.getString("email")),
                Objects.requireNonNull(builtInData.getString("message"))
        );

        Completable work = reporter.registerBugReport(bugReport, mainLoopScheduler);

        // Succeeds once the report is registered, fails on any error.
        Single<Result> success = Single.just(new Result.Success());
        // Unlike TokenForceRegistrationWorker, an error yields Failure instead of Retry, so
        // WorkManager does not retry the report.
        return success.delaySubscription(work)
                .onErrorReturnItem(new Result.Failure());
    }
}
