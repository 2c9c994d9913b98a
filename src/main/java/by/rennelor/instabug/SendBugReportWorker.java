/*
 * Queues a bug report as background work and, when that work runs, sends it. enqueueBugReport
 * packs the message into the work input and schedules one unique job that needs a network
 * connection, and on API 23 or later also an idle device. createWork reads the message back,
 * collects log files through BugReportSender, and sends the report together with those logs.
 */
package by.rennelor.instabug;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.core.base.AppContext;

import i.d.o_2;

import io.reactivex.Single;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import support.bugreport.BugReportSender;

public final class SendBugReportWorker extends RxWorker {

    public static final Logger logger = LoggerFactory.getLogger("SendBugReportWorker");

    public SendBugReportWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * The message is stored under the key "message", which createWork reads back; a null message
     * makes getString return null there.
     */
    public static void enqueueBugReport(String message) {
        Map<String, Object> keyValues = new HashMap<>();
        keyValues.put("message", message);
        Data data = new Data(keyValues);
        // validates that the input data fits into the allowed size
        Data.toByteArrayInternal(data);

        Constraints.Builder workConstraints = new Constraints.Builder();
        workConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
        // Device idle is only required from API 23 (M) up, so older devices run the work as soon
        // as any network connection is available.
        boolean idleEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (idleEnabled) {
            workConstraints.setRequiresDeviceIdle(true);
        }

        OneTimeWorkRequest.Builder work = new OneTimeWorkRequest.Builder(SendBugReportWorker.class)
                .setInputData(data)
                .setConstraints(workConstraints.build());


        logger.debug("Enqueueing work: {} with idle requirement: {}", "tag.work.bug.report.send", idleEnabled);
        // REPLACE under the one fixed unique name means a newer report cancels a pending older
        // one, so at most one report waits at a time.
        WorkManager
                .getInstance(AppContext.get())
                .enqueueUniqueWork("tag.work.bug.report.send", ExistingWorkPolicy.REPLACE, work.build());
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        Context appContext = getApplicationContext();
        Data data = getInputData();

        String message = data.getString("message");
        // Log collection is capped at 5 * 1024 * 1024 = 5,242,880 bytes.
        o_2<File> cachedFiles = BugReportSender
                .collectLogs(appContext, 5 * 1024 * 1024L)
                .f();

        logger.debug("Creating work with input data: {}", data.getKeyValueMap());

        // Any error from sending becomes Result.failure(), so WorkManager does not retry; only a
        // completed send yields success.
        return BugReportSender.send(appContext, message, cachedFiles)
                .andThen(Single.just(Result.success()))
                .onErrorReturnItem(Result.failure());
    }
}
