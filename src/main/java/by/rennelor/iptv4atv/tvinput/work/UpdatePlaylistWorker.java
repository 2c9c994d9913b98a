/*
 * Runs a playlist update for the app's TV input in the background. It looks up the input id and
 * the active installation info through TvInputHelper and builds a schedule TimeFrame from the
 * worker's input data. It then passes the installation's source URI, source config and lineups to
 * PlaylistUpdater.createUpdate. The resulting updateSingle goes to ProgressReporter.report and is
 * also turned into the worker's Result. A missing input id or missing installation info ends the
 * work early, before any update is built.
 */
package by.rennelor.iptv4atv.tvinput.work;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import by.rennelor.iptv4atv.config.TvInputHelper;
import by.rennelor.iptv4atv.core.ClientProvider;
import by.rennelor.iptv4atv.core.report.ProgressReporter;
import by.rennelor.iptv4atv.tvinput.tvcontract.PlaylistUpdater;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.InstallationInfo;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.SourceConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.TimeFrame;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.UpdateResult;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.UriSource;

import by.rennelor.utils.Preconditions;

import common.app.core.analytics.Analytics;

import com.google.common.collect.e0;

import g.b.b0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePlaylistWorker extends RxWorker {
    private static final Logger LOG = LoggerFactory.getLogger("UpdatePlaylistWorker");

    public UpdatePlaylistWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public b0<Result> createWork() {
        Context context = getApplicationContext();
        Data inputData = getInputData();

        final String tvInputId = TvInputHelper.getTvInputId(context);
        // A null or empty id returns the same b0.b(Result.a()) as the missing-installation branch
        // below.
        if (TextUtils.isEmpty(tvInputId)) {
            LOG.warn("Unknown tvInputId. Skip work.");
            return b0.b(Result.a());
        }

        // Long.MIN_VALUE and Long.MAX_VALUE serve as markers for "not supplied": with no
        // "offset.start.ms" key, startOffsetMs stays Long.MIN_VALUE and the warning below fires.
        long startOffsetMs = inputData.getLong("offset.start.ms", Long.MIN_VALUE);
        long endOffsetMs = inputData.getLong("offset.finish.ms", Long.MAX_VALUE);
        boolean skipInstalledLogos = inputData.getBoolean("logo.skip.installed", false);

        // Missing offsets only log a warning, and TimeFrame.create still receives the marker
        // values.
        if (startOffsetMs == Long.MIN_VALUE || endOffsetMs == Long.MAX_VALUE) {
            LOG.warn("Time frame offsets were not specified. Start: {}, Finish: {}", startOffsetMs, endOffsetMs);
        }

        final TimeFrame scheduleTimeFrame = TimeFrame.create(startOffsetMs, endOffsetMs, skipInstalledLogos);

        InstallationInfo installationInfo = TvInputHelper.getActiveInstallationInfo(context);
        if (installationInfo == null) {
            LOG.warn("No active installation info. Skip work.");
            return b0.b(Result.a());
        }

        LOG.debug("Creating work with input data: {}", inputData.a());

        Uri nonNullSource = installationInfo.getSourceUri();
        SourceConfig sourceConfig = installationInfo.getSourceConfig();
        e0<UriSource<Uri>> lineups = installationInfo.getLineups();

        // The isEmpty check above already rules out null here, so this check always passes on this
        // path.
        Preconditions.checkNotNull(tvInputId);
        // The same lineups list feeds both the update and progressTransformer, and the last
        // createUpdate argument is passed as null.
        b0<UpdateResult> updateSingle =
                PlaylistUpdater.createUpdate(
                        context,
                        tvInputId,
                        scheduleTimeFrame,
                        nonNullSource,
                        sourceConfig,
                        ClientProvider.get(context),
                        lineups,
                        null).a(
                        ProgressReporter.progressTransformer(lineups, true)
                );

        // The reporter receives the same updateSingle that the worker returns, and "analytics.id"
        // is read for both Session.create arguments.
        ProgressReporter.report(
                context,
                nonNullSource,
                sourceConfig,
                lineups,
                updateSingle,
                Analytics.Session.create(inputData.a("analytics.id"), inputData.a("analytics.id"))
        );

        // The emitted UpdateResult is never inspected, because the lambda ignores repeatedResult
        // and always yields Result.c().
        return updateSingle.g(repeatedResult -> Result.c()).a(Result.b());
    }
}
