/*
 * Schedules a one-shot background refresh of the playlist and its EPG, runs it, and lets callers
 * watch it. enqueue puts the time-frame offsets and two analytics strings into the work input and
 * submits one unique request that needs a connected network. createWork reads the stored channel
 * state, starts PlaylistSync.sync with the saved source, URIs and EPG sources, passes the sync to
 * two helpers and maps it to a worker result. watchWorkRunning polls the unique work's state every
 * 500 ms, and awaitWorkFinished waits for a poll showing it is no longer active.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.RxWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import by.rennelor.iptv4atv.tvinput.tvcontract.model.ChannelCache;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.Contextual;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.PlaylistSchedules;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.PlaylistSource;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.SyncResult;
import by.rennelor.utils.Checks;

import com.google.common.collect.ImmutableList;

import d.a.a.o.o0;
import d.a.f.b.b.h_2;

import h.b.a0;
import h.b.j0.g_2;
import h.b.j0.k_2;
import h.b.s;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePlaylistWorker extends RxWorker {

    private static final Logger logger = LoggerFactory.getLogger("UpdatePlaylistWorker");
    /**
     * Serves as the unique work name for enqueue, cancel and the state lookup, so all three act on
     * the same request.
     */
    private static final String PERIODIC_TAG = "tag.work.playlist.update";

    public UpdatePlaylistWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(PlaylistSchedules schedules, String actionId, String param) {
        logger.debug("Enqueueing work: {}", PERIODIC_TAG);

        Data.Builder builder = new Data.Builder();
        builder.putLong("offset.start.ms", schedules.startOffsetMs());
        builder.putLong("offset.finish.ms", schedules.finishOffsetMs());
        builder.putString("analytics.id", actionId);
        builder.putString("analytics.reason", param);
        Data inputData = builder.build();

        OneTimeWorkRequest oneTimeRequest =
            new OneTimeWorkRequest.Builder(UpdatePlaylistWorker.class)
                .setInputData(inputData)
                .setConstraints(new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build())
                .build();

        // REPLACE cancels any request still pending or running under this name and puts the new
        // one in its place.
        WorkManager.getInstance()
            .enqueueUniqueWork(PERIODIC_TAG,
                ExistingWorkPolicy.REPLACE,
                oneTimeRequest);
    }

    public static void cancelWork() {
        logger.debug("Cancelling work: {}", PERIODIC_TAG);
        WorkManager.getInstance()
            .a(PERIODIC_TAG);
    }

    private static a0<Boolean> isWorkActive() {
        return a0.c(() -> {
            List<WorkInfo> workInfos = WorkManager.getInstance()
                .b(PERIODIC_TAG)
                .get();
            // ENQUEUED and RUNNING both count as active; if no work matches, the list is empty and
            // the answer is false.
            for (WorkInfo workInfo : workInfos) {
                WorkInfo.State state = workInfo.getState();
                if (state == WorkInfo.State.RUNNING
                    || state == WorkInfo.State.ENQUEUED) {
                    // task is considered running when it's ready to be executed or already has started
                    return true;
                }
            }
            return false;

        }).a(false);
    }

    public static s<Boolean> watchWorkRunning() {
        // Polling starts at once and repeats every 500 ms, so a state change is seen within about
        // half a second.
        return s.a(0L, 500L, TimeUnit.MILLISECONDS, h.b.p0.b_2.b())
            .f(tick -> isWorkActive())
            .b() // skip equal items
            .b((g_2<Boolean>) running -> logger.debug("Update worker is {}", running ? "running" : "not running"));
    }

    public static h.b.b_2 awaitWorkFinished() {
        // Only false values pass the filter, so with no queued work the very first poll already
        // supplies one.
        return watchWorkRunning()
            .c((k_2<Boolean>) running -> !running)
            .d()
            .f();
    }

    @Override
    public a0<ListenableWorker.Result> createWork() {
        Context appContext = getApplicationContext();
        Data inputData = getInputData();

        // Without an input id there is nothing to sync and the work ends at once; the same happens
        // below when no cached channel state exists.
        final String tvInputId = d.a.f.a.b_2.b(appContext);
        if (TextUtils.isEmpty(tvInputId)) {
            logger.warn("Unknown tvInputId. Skip work.");
            return a0.c(ListenableWorker.Result.a());
        }

        // MIN_VALUE and MAX_VALUE mark missing keys; they are only logged and are still passed
        // into PlaylistSchedules unchanged.
        long startOffset = inputData.getLong("offset.start.ms", Long.MIN_VALUE);
        long finishOffset = inputData.getLong("offset.finish.ms", Long.MAX_VALUE);

        if (startOffset == Long.MIN_VALUE || finishOffset == Long.MAX_VALUE) {
            logger.warn("Time frame offsets were not specified. Start: {}, Finish: {}", startOffset, finishOffset);
        }

        PlaylistSchedules timeFrame = PlaylistSchedules.of(startOffset, finishOffset);

        // The refresh reuses the playlist URI, source and EPG sources stored earlier, so it needs
        // no new input beyond the offsets.
        ChannelCache lastState = d.a.f.a.b_2.c(appContext);
        if (lastState == null) {
            logger.warn("No active installation info. Skip work.");
            return a0.c(ListenableWorker.Result.a());
        }

        logger.debug("Creating work with input data: {}", inputData.getKeyValueMap());

        final Uri lastInfoPlaylistUri = lastState.playlistUri();
        final PlaylistSource lastUsedSource = lastState.source();
        final ImmutableList<Contextual<Uri>> lastLogoMap = lastState.epgSources();

        Checks.checkNotNull((Object) tvInputId);
        a0<SyncResult> sync = PlaylistSync.sync(
            appContext,
            tvInputId,
            lastUsedSource,
            timeFrame,
            lastInfoPlaylistUri,
            lastLogoMap,
            null
        );

        final String actionId = inputData.getString("analytics.id");
        final String actionParam = inputData.getString("analytics.reason");

        // Both helpers receive the same sync value that is returned below.
        h_2.a(appContext, lastLogoMap, sync, true);
        h_2.a(appContext, lastInfoPlaylistUri, lastLogoMap, sync, o0.a_2.a(actionId, actionParam));

        // The SyncResult content is ignored: any result maps to Result.c(), and Result.b() is
        // passed to the last call in the chain.
        return sync
            .f((h.b.j0.i_2<SyncResult, ListenableWorker.Result>) result -> ListenableWorker.Result.c())
            .a(ListenableWorker.Result.b());
    }
}
