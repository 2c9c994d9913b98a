package app.install;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.m_2;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.dispatch.CallbackDispatcher;
import app.dispatch.DispatchConsumers;
import app.playlist.PlaylistSettingsBase;
import app.playlist.install.InstallerSink;
import app.playlist.install.PlaylistTasks;
import app.sources.SourceFunctions;
import app.tvinput.InstallationWatcher;
import app.tvinput.TvInputFunctions;

import bi.a_2;
import bi.d;
import bi.n_2;
import bi.t_2;
import bi.w_2;

import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig;
import by.rennelor.uri.UriUtils;

import app.core.Analytics;

import epg.EpgResource;

import java.util.ArrayList;
import java.util.Objects;

import mh.b0_2;
import mh.c0_2;
import mh.u_2;

import nh.b_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.h1_2;
import sb.z_2;

import vh.j_2;

import zh.n0_2;

public final class InstallationProgressFlow {

    public static final Logger logger = LoggerFactory.getLogger("InstallingProgressDialog");

    /**
     * Builds the install chain: optional copying of content URIs, then playlist tasks, then
     * results on the main thread. The returned object is the same one given to the watcher.
     */
    public static a_2 createInstallationFlow(
        GuidedStepSupportFragment step,
        n0_2 observable,
        InstallerSink installerSink,
        InstallationConfig config,
        PlaylistSettingsBase playlistSettings,
        Uri uri,
        z_2<EpgResource<Uri>> epgSources,
        LogosSettings logoSettings
    ) {

        final Context context = step.j0();
        final m_2 activity = step.h0();

        final ContentResourcesCopier.CopySource copySource =
            new ContentResourcesCopier.CopySource(uri, epgSources);

        final c0_2 copySources;
        // When the remote "cfg_resource_selector" config turns copying off, the playlist and EPG
        // URIs are used as given. ResourceSelectorConfig.DEFAULT applies when the config has no
        // value.
        if (!((ResourceSelectorConfig) Analytics.remoteConfig().getObject(
            Analytics.json().adapter(ResourceSelectorConfig.class),
            ResourceSelectorConfig.DEFAULT,
            "cfg_resource_selector")).copyContentUris()) {
            copySources = c0_2.j(copySource);
        } else {
            // files which are already in the copies dir and still referenced
            final z_2.a_2 usedCopies = z_2.x(epgSources.size() + 1);
            if (UriUtils.isFileUri(uri)) {
                final String path = uri.getPath();
                // A file URI without a path fails here and is never checked as null.
                Objects.requireNonNull(path);
                if (ContentResourcesCopier.isInCopiesDirectory(path)) {
                    usedCopies.c(uri);
                }
            }
            for (EpgResource<Uri> source : epgSources) {
                if (UriUtils.isFileUri(source.source())) {
                    final String path = source.source().getPath();
                    Objects.requireNonNull(path);
                    if (ContentResourcesCopier.isInCopiesDirectory(path)) {
                        usedCopies.c(source.source());
                    }
                }
            }
            // Snapshot of the copies that are still referenced, handed to the consumer that runs
            // after copying.
            final h1_2 usedCopiesSet = usedCopies.g();
            // The playlist URI and each EPG source go through their own copy step before
            // TvInputFunctions(22) combines them.
            final c0_2 copied = c0_2.u(
                ContentResourcesCopier.copyIfContentUri(context, copySource.uri),
                u_2.t(copySource.sources).r(new SourceFunctions(context, 1)).P(),
                new TvInputFunctions(22)
            );
            final DispatchConsumers consumer = new DispatchConsumers(1, usedCopiesSet);
            final j_2 onCopied = new j_2(consumer, 1);
            copySources = new d<>(copied, onCopied);
        }

        final w_2 subscribed = copySources.n(mi.a_2.c);
        final b0_2 mainThread = b_2.a();
        final t_2 observed = new t_2<>(subscribed, mainThread);
        final PlaylistTasks tasks = new PlaylistTasks(
            context,
            observable,
            installerSink,
            config,
            playlistSettings,
            logoSettings
        );
        final n_2 installed = new n_2<>(observed, tasks);
        final a_2 installation = new a_2<>(installed);
        final b0_2 mainThread1 = b_2.a();
        // Failures show an install-failure toast through PlaylistErrorHandler kind 0.
        new t_2<>(installation, mainThread1).g(
            new CallbackDispatcher(activity, 2)
        ).l(
            sh.a_2.d_3,

            new PlaylistErrorHandler(
                context,
                uri,
                0
            )
        );
        // The watcher gets the same installation instance that is returned, so both refer to one
        // run.
        InstallationWatcher.watch(uri, playlistSettings, epgSources, installation, null);
        return installation;
    }

    public static final class MessageCollector {

        public final Context context;
        /**
         * Starts with a capacity of 6 and grows if more warnings are added.
         */
        public final ArrayList<String> warnings = new ArrayList<>(6);

        public MessageCollector(Context context) {
            this.context = context;
        }
    }
}
