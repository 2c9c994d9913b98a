/*
 * Builds and starts the playlist installation pipeline: optional copying of content resources on
 * an IO thread, then the install tasks on the main thread, with any failure shown as an error
 * toast. The remote resource-selector config decides whether copying happens; when it does, file
 * URIs already inside the copies directory are gathered first and handed to a step that runs
 * before the copy. The resulting Single is cached and subscribed here, so installation starts
 * during the call, and the same cached outcome is shared with the sync starter and the caller.
 */
package app.install;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.dispatch.CallbackDispatcher;
import app.dispatch.DispatchConsumers;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;
import app.playlist.install.InstallMode;
import app.playlist.install.PlaylistTasks;
import app.sources.SourceFunctions;
import app.tvinput.tasks.SyncStarter;
import app.tvinput.TvInputFunctions;


import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.ui.setup.configs.ResourceSelectorConfig;
import by.rennelor.uri.UriUtils;

import analytics.Analytics;

import epg.EpgResource;

import java.util.ArrayList;
import java.util.Objects;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;




public final class InstallationProgressFlow {

    public static final Logger logger = LoggerFactory.getLogger("InstallingProgressDialog");

    /**
     * The fragment must be attached, because requireContext and requireActivity throw otherwise.
     * Subscribing again to the returned Single replays the cached outcome instead of installing
     * again.
     */
    public static Single createInstallationFlow(
        GuidedStepSupportFragment step,
        Observable observable,
        InstallMode installerSink,
        InstallationConfig config,
        PlaylistSettingsBase playlistSettings,
        Uri uri,
        ImmutableList<EpgResource<Uri>> epgSources,
        LogosSettings logoSettings
    ) {

        final Context context = step.requireContext();
        final FragmentActivity activity = step.requireActivity();

        final ContentResourcesCopier.CopySource copySource =
            new ContentResourcesCopier.CopySource(uri, epgSources);

        final Single copySources;
        // The config is read with DEFAULT as the fallback value; when storeContentCopy is false
        // the playlist URI and EPG sources pass through untouched and nothing is copied.
        if (!((ResourceSelectorConfig) Analytics.remoteConfig().readConfig(
            Analytics.moshi().adapter(ResourceSelectorConfig.class),
            ResourceSelectorConfig.DEFAULT,
            "cfg_resource_selector")).storeContentCopy()) {
            copySources = Single.just(copySource);
        } else {
            // files which are already in the copies dir and still referenced
            final ImmutableList.Builder usedCopies = ImmutableList.builderWithExpectedSize(epgSources.size() + 1);
            // The builder's expected size is the playlist URI plus each EPG source, the most
            // entries that can be added. Only file URIs are checked, and a file URI with a null
            // path throws NullPointerException synchronously inside this call.
            if (UriUtils.isFileUri(uri)) {
                final String path = uri.getPath();
                Objects.requireNonNull(path);
                if (ContentResourcesCopier.isInCopiesDirectory(path)) {
                    usedCopies.add(uri);
                }
            }
            // Same check for every EPG source, so already-copied sources are recorded as well.
            for (EpgResource<Uri> source : epgSources) {
                if (UriUtils.isFileUri(source.source())) {
                    final String path = source.source().getPath();
                    Objects.requireNonNull(path);
                    if (ContentResourcesCopier.isInCopiesDirectory(path)) {
                        usedCopies.add(source.source());
                    }
                }
            }
            final ImmutableList usedCopiesSet = usedCopies.build();
            final Single copied = Single.zip(
                ContentResourcesCopier.copyIfContentUri(context, copySource.uri),
                Observable.fromIterable(copySource.sources).flatMapSingle(new SourceFunctions(context, 1)).toList(),
                new TvInputFunctions(22)
            );
            final DispatchConsumers consumer = new DispatchConsumers(1, usedCopiesSet);
            final Completable onCopied = Completable.fromAction(consumer);
            // delaySubscription makes the action holding the used-copies list run to completion
            // before the copy starts; if it throws, the copy never runs and the error reaches the
            // handlers below.
            copySources = copied.delaySubscription(onCopied);
        }

        // Copying and the delayed action run on the IO scheduler, and results move to the main
        // thread before PlaylistTasks is applied.
        final Single subscribed = copySources.subscribeOn(Schedulers.io());
        final Scheduler mainThread = AndroidSchedulers.mainThread();
        final Single observed = subscribed.observeOn(mainThread);
        final PlaylistTasks tasks = new PlaylistTasks(
            context,
            observable,
            installerSink,
            config,
            playlistSettings,
            logoSettings
        );
        final Single installed = observed.flatMap(tasks);
        // cache runs the upstream once, on first subscription, and replays its success or error to
        // every later subscriber.
        final Single installation = installed.cache();
        final Scheduler mainThread1 = AndroidSchedulers.mainThread();
        // This subscription starts the work at once; success is ignored here and errors go to
        // PlaylistErrorHandler kind 0, which logs, reports and toasts them.
        installation.observeOn(mainThread1).compose(
            new CallbackDispatcher(activity, 2)
        ).subscribe(
            Functions.emptyConsumer(),

            new PlaylistErrorHandler(
                context,
                uri,
                0
            )
        );
        // SyncStarter gets the same cached Single, so subscribing to it shares this installation
        // rather than running the chain again.
        SyncStarter.startSync(uri, (PlaylistSettings) playlistSettings, epgSources, installation, null);
        return installation;
    }

    /**
     * Holds a context and a growable list of warning strings that starts with capacity 6.
     */
    public static final class MessageCollector {

        public final Context context;
        public final ArrayList<String> warnings = new ArrayList<>(6);

        public MessageCollector(Context context) {
            this.context = context;
        }
    }
}
