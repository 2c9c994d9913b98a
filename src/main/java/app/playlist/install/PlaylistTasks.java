/*
 * Builds the RxJava stages of a playlist install, with the stage picked by the kind given to the
 * constructor. The default kind takes a copy source and starts the whole install through
 * InstallingDirector. Kind 1 takes the playlist shadow file and runs one download pipeline per EPG
 * source, one after another. Each of those pipelines hands its parsed EPG stream to a kind-2
 * instance. That instance fans the stream out to logo steps, a jtv program step (a kind-0
 * instance) and a ProgramsProcessor, then merges them. Kind 3 maps a batch of channel tasks and
 * records its duration.
 */
package app.playlist.install;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;

import analytics.Analytics;
import app.analytics3.MultiActionConsumer;
import app.analytics3.SwitchFunction;
import app.androidtv.ApplinkContextMenu;
import app.appcheck.DispatchAdapter;
import app.auth.ActionRunnable;
import app.channel.CachedChannelMatcher;
import app.channel.ChannelMatcher;
import app.channel.IndexedChannelMatcher;
import app.channel.InstalledChannel;
import app.epg.pipeline.ProgramsTaskFactory;
import app.epg.pipeline.RxStepMapper;
import app.files.StreamOpener;
import app.filter.TimeZoneProgramFilter;
import app.install.ContentResourcesCopier;
import app.dispatch.CallbackDispatcher;
import app.logo.StreamLogoFetcher;
import app.logo.UriLogoFetcher;
import perf.PerfTracer;
import app.playlist.PlaylistSettingsBase;
import app.tvchannels.sync.ChannelBatchConsumer;
import app.tvchannels.sync.ChannelBatchMapper;
import app.tvinput.actions.ProgramsBatchAction;
import app.tvinput.actions.ProgramsAddAction;
import device.BuildFlags;
import epg.EpgDefaults;
import epg.EpgFunction;
import epg.EpgResource;
import epg.EpgSettingsBase;
import epg.program.ProgramBuilder;
import fileaccess.UriDownloadTask;
import tvinput.task.ChannelTask;
import tvinput.task.TaskChannelAddBase;
import tvinput.task.TaskChannelIgnoreBase;
import tvinput.task.TaskChannelRemoveBase;
import tvinput.task.TaskChannelUnchangedBase;
import tvinput.task.TaskChannelUpdateBase;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.soltedor.R;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import okhttp3.OkHttpClient;

/**
 * Implements both Function and ObservableConverter, so one instance works with map-style operators
 * and with Observable.to; both entry points end in the same switch.
 */
public final class PlaylistTasks implements Function, ObservableConverter {

    /**
     * These fields are untyped slots whose meaning depends on kind; each constructor must fill
     * them so the casts in its apply branch succeed. For example, the kind-2 constructor stores
     * its StreamOpener in dependencies, and case 2 reads it back from there, so changing one side
     * alone ends in a ClassCastException.
     */
    public final Object context;
    public final Object config;
    public final Object dependencies;
    public final Object settings;
    public final Object source;
    public final Object epgSettings;
    /**
     * Picks the apply branch: 0 jtv programs, 1 per-source EPG pipelines, 2 fan-out of one EPG
     * stream, 3 channel batch mapping, any other value the top-level install (the first
     * constructor sets 4).
     */
    public final int kind;

    /**
     * Kind-4 constructor for the top-level install; the Observable goes to epgSettings and the
     * InstallMode to config, matching what the default branch reads.
     */
    public PlaylistTasks(
            Context context,
            Observable filterConfig,
            InstallMode filterFactory,
            InstallationConfig installationConfig,
            PlaylistSettingsBase settings,
            LogosSettings logosSettings
    ) {
        this.kind = 4;
        this.context = context;
        this.epgSettings = filterConfig;
        this.config = filterFactory;
        this.dependencies = installationConfig;
        this.settings = settings;
        this.source = logosSettings;
    }

    /**
     * Kind-2 constructor, used inside performTasks for each EPG source; the PlaylistSettingsBase
     * passed as logoSettings lands in settings.
     */
    public PlaylistTasks(
            InstallContext provider,
            PlaylistProcessingResult result,
            LogosSettings logoConfig,
            StreamOpener peoFactory,
            EpgSettingsBase epgSettings,
            PlaylistSettingsBase logoSettings
    ) {
        this.kind = 2;
        this.context = provider;
        this.config = result;
        this.source = logoConfig;
        this.dependencies = peoFactory;
        this.epgSettings = epgSettings;
        this.settings = logoSettings;
    }

    /**
     * General constructor for explicit kinds. Case 2 uses it for kind 0, with the linked matcher
     * in config and the jtv ProgramsAddAction in dependencies. Kind 3 expects three
     * ChannelBatchMappers in settings, epgSettings and source, and two ChannelBatchConsumers in
     * config and dependencies.
     */
    public PlaylistTasks(
            Object context,
            Object settings,
            Object epgSettings,
            Object source,
            Object config,
            Object dependencies,
            int kind
    ) {
        this.kind = kind;
        this.context = context;
        this.settings = settings;
        this.epgSettings = epgSettings;
        this.source = source;
        this.config = config;
        this.dependencies = dependencies;
    }

    /**
     * Kind-1 constructor: the StreamOpener named context is stored in dependencies and the EPG
     * source list in epgSettings, while the InstallContext becomes context.
     */
    public PlaylistTasks(
            StreamOpener context,
            InstallContext provider,
            PlaylistProcessingResult result,
            LogosSettings logosSettings,
            PlaylistSettingsBase settings,
            List<EpgResource<Uri>> epgSources
    ) {
        this.kind = 1;
        this.context = provider;
        this.epgSettings = epgSources;
        this.config = result;
        this.settings = settings;
        this.source = logosSettings;
        this.dependencies = context;
    }

    @Override
    public Object apply(Object arg) {
        switch (kind) {
            // Kind 0 turns the shared EPG observable into programs through ProgramsTaskFactory,
            // using the matcher and config held in the slots.
            case 0 -> {
                InstallContext provider = (InstallContext) context;
                PlaylistSettingsBase playlistSettings = (PlaylistSettingsBase) settings;
                EpgSettingsBase epgSettingsBase = (EpgSettingsBase) epgSettings;
                LogosSettings logosSettings = (LogosSettings) source;
                ChannelMatcher matcher = (ChannelMatcher) config;
                ProgramsBatchAction action = (ProgramsBatchAction) dependencies;
                Observable channels = (Observable) arg;
                ProgramsConfig programsConfig = provider.installationConfig.getPrograms();
                CatchupConfig catchupConfig = provider.catchupConfig;
                // The filter gets the same EPG settings, program config and catchup config as the
                // factory it is passed to.
                TimeZoneProgramFilter filter = new TimeZoneProgramFilter(epgSettingsBase, programsConfig, catchupConfig);
                Flowable programs = (Flowable) channels.to(new ProgramsTaskFactory(
                        epgSettingsBase,
                        matcher,
                        programsConfig,
                        catchupConfig,
                        playlistSettings,
                        logosSettings,
                        filter
                ));
                CallbackDispatcher logTransformer = new CallbackDispatcher(provider.debugLogger, 2);
                // The program Flowable passes through a CallbackDispatcher built on the debug
                // logger, then SwitchFunction turns it into the Completable that runs the action.
                // Errors are logged as ErrorLogger kind 1 and still propagate, because doOnError
                // does not consume them.
                return ((Completable) Flowable.fromPublisher(logTransformer.apply(programs)).to(new SwitchFunction(action, 22)))
                        .doOnError(new ErrorLogger(provider, 1));
            }
            case 1 -> {
                // Kind 1 receives the playlist shadow file, which every per-source download is
                // given.
                return performTasks(
                        (InstallContext) context,
                        (List<EpgResource<Uri>>) epgSettings,
                        (PlaylistProcessingResult) config,
                        (PlaylistSettingsBase) settings,
                        (LogosSettings) source,
                        (StreamOpener) dependencies,
                        (File) arg
                );
            }
            case 2 -> {
                InstallContext provider = (InstallContext) context;
                PlaylistProcessingResult installedResult = (PlaylistProcessingResult) config;
                LogosSettings logosSettings = (LogosSettings) source;
                StreamOpener streamOpener = (StreamOpener) dependencies;
                EpgSettingsBase epgSettingsBase = (EpgSettingsBase) epgSettings;
                PlaylistSettingsBase playlistSettingsBase = (PlaylistSettingsBase) settings;
                Observable instruction = (Observable) arg;

                // All installed channels are indexed, with channelsGotLogo, or the empty list
                // below, as the second list for IndexedChannelMatcher.
                ImmutableList<InstalledChannel> allChannels = installedResult.installedChannels();
                ImmutableList channelList;
                // When EPG logos are preferred, channelsGotLogo is not passed to the matcher and
                // an empty list is used in its place.
                if (logosSettings.getChannelsLogoPreferEpg()) {
                    channelList = ImmutableList.of();
                } else {
                    channelList = installedResult.channelsGotLogo();
                }

                // Two separate caching wrappers share one index: matched serves the two logo
                // InstallSteps, and linked serves the jtv step and ProgramsProcessor, so each
                // group works with its own wrapper.
                IndexedChannelMatcher match = new IndexedChannelMatcher(allChannels, channelList);
                CachedChannelMatcher matched = new CachedChannelMatcher(match);
                CachedChannelMatcher linked = new CachedChannelMatcher(match);
                // Built here but used only by the second logo step, when both
                // getInstallChannelsLogo and isLoadLogo hold.
                UriLogoFetcher logoProcessor = new UriLogoFetcher(
                        provider.context,
                        provider.installationConfig.getLogo(),
                        streamOpener,
                        2,
                        provider.sink,
                        provider.sourceHolder.logosTracer
                );
                // publish().autoConnect(3) shares one subscription to the EPG stream and connects
                // only once three subscribers attach: the logo step, the kind-0 jtv step and the
                // ProcessingFunction stream. Each branch keeps exactly one subscriber in either
                // case of its condition. Changing the number of consumers without changing the
                // count would leave the upstream never started, or started before all consumers
                // attach so that some miss items.
                Observable manager = instruction.publish().autoConnect(3);
                Completable logoStep;
                if (epgSettingsBase.isLoadLogo()) {
                    StreamLogoFetcher streamFetcher = new StreamLogoFetcher(
                            provider.context,
                            provider.installationConfig.getLogo(),
                            provider.sink,
                            provider.sourceHolder.logosTracer
                    );
                    logoStep = (Completable) manager.to(new InstallStep(provider, matched, streamFetcher, 0));
                } else {
                    // ignoreElements still subscribes when EPG logos are off, so the count of
                    // three is reached.
                    logoStep = manager.ignoreElements();
                }
                ProgramsAddAction jtvAction = new ProgramsAddAction(0, provider.sink, provider.sourceHolder.programsTracer);
                Completable resources = (Completable) manager.to(
                        new PlaylistTasks(
                                provider,
                                playlistSettingsBase,
                                epgSettingsBase,
                                logosSettings,
                                linked,
                                jtvAction,
                                0
                        )
                );
                // The processed flow is shared by two subscribers: the ProgramsProcessor, and
                // either the second logo step or its ignoreElements fallback.
                Flowable jobStep = ((Flowable) manager.to(new ProcessingFunction(29))).publish().autoConnect(2);

                // Language codes in device preference order, such as [en, de], are logged and
                // handed to ProgramsProcessor.
                ImmutableList priorities = getLanguagePriorities();
                provider.logger.debug("Languages priorities for programs: {}", priorities);

                // The string resource is read once per EPG source through provider.context and
                // given to the builder used in ProgramsProcessor.
                ProgramBuilder programBuilder = new ProgramBuilder(
                        provider.context.getString(R.string.iptv_tvi_program_no_title)
                );
                // Differs from jtvAction only in its first argument; this action goes to
                // ProgramsProcessor.
                ProgramsAddAction programsAction = new ProgramsAddAction(1, provider.sink, provider.sourceHolder.programsTracer);
                CompletableSource[] steps = {
                        logoStep,
                        resources,
                        (Completable) jobStep.to(
                                new ProgramsProcessor(
                                        provider,
                                        playlistSettingsBase,
                                        epgSettingsBase,
                                        logosSettings,
                                        priorities,
                                        linked,
                                        programBuilder,
                                        programsAction
                                )
                        ),
                        logosSettings.getInstallChannelsLogo() && epgSettingsBase.isLoadLogo()
                                ? (Completable) jobStep.to(new InstallStep(provider, matched, logoProcessor, 1))
                                : jobStep.ignoreElements()
                };
                // mergeArray subscribes all four steps when the result is subscribed, which is
                // what lets both autoConnect counts be reached. It completes after all four
                // complete and fails as soon as one fails.
                Completable combined = Completable.mergeArray(steps);
                RxStepMapper mapper = new RxStepMapper(28);
                Object mapped;
                // apply declares no checked exceptions, so any throwable from mapping is passed to
                // Exceptions.throwIfFatal and rethrown through ExceptionHelper.wrapOrThrow.
                try {
                    mapped = mapper.apply(combined);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    throw ExceptionHelper.wrapOrThrow(e);
                }
                return (Completable) mapped;
            }
            case 3 -> {
                // Kind 3 maps one batch of channel tasks with the mapper or consumer chosen by the
                // type of the first task, and records how long that took.
                PerfTracer.PerfTrace tracer = (PerfTracer.PerfTrace) context;
                ChannelBatchMapper addMapper = (ChannelBatchMapper) settings;
                ChannelBatchMapper updateMapper = (ChannelBatchMapper) epgSettings;
                ChannelBatchMapper unchangedMapper = (ChannelBatchMapper) source;
                ChannelBatchConsumer removeConsumer = (ChannelBatchConsumer) config;
                ChannelBatchConsumer ignoreConsumer = (ChannelBatchConsumer) dependencies;
                List clazz = (List) arg;
                // An empty batch fails here with IllegalArgumentException, because the first
                // element decides the branch.
                Preconditions.checkArgument(!clazz.isEmpty());
                // Only the first task's class is checked, so the whole batch is handled as that
                // type. The checks run in the order add, update, unchanged, remove, ignore, and a
                // subclass matches its base.
                ChannelTask task = (ChannelTask) clazz.get(0);
                long start = tracer.now();
                ImmutableList result;
                try {
                    if (TaskChannelAddBase.class.isAssignableFrom(task.getClass())) {
                        result = addMapper.map(clazz);
                    } else if (TaskChannelUpdateBase.class.isAssignableFrom(task.getClass())) {
                        result = updateMapper.map(clazz);
                    } else if (TaskChannelUnchangedBase.class.isAssignableFrom(task.getClass())) {
                        result = unchangedMapper.map(clazz);
                    } else if (TaskChannelRemoveBase.class.isAssignableFrom(task.getClass())) {
                        // Remove and ignore batches produce no mapped rows; an empty list is returned for
                        // them.
                        removeConsumer.accept(clazz);
                        result = ImmutableList.of();
                    } else {
                        if (!TaskChannelIgnoreBase.class.isAssignableFrom(task.getClass())) {
                            throw new IllegalArgumentException("Unknown type of channel task: " + task);
                        }
                        ignoreConsumer.accept(clazz);
                        result = ImmutableList.of();
                    }
                } catch (Throwable e) {
                    // the duration is recorded on failure too, without hiding the original error
                    try {
                        tracer.putMetric(
                                R.string.fb_perf_playlist_install_channels_duration,
                                Math.max(0L, tracer.now() - start)
                        );
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                // Duration is clamped at zero: start 1000 and now 1250 record 250, while a now
                // earlier than start records 0.
                tracer.putMetric(
                        R.string.fb_perf_playlist_install_channels_duration,
                        Math.max(0L, tracer.now() - start)
                );
                // Add, update and unchanged batches return whatever their mapper produced.
                return result;
            }
            default -> {
                Context appContext = (Context) context;
                Observable progress = (Observable) epgSettings;
                InstallMode listener = (InstallMode) config;
                InstallationConfig installationConfig = (InstallationConfig) dependencies;
                PlaylistSettingsBase playlistSettings = (PlaylistSettingsBase) settings;
                LogosSettings logosSettings = (LogosSettings) source;
                ContentResourcesCopier.CopySource copySource = (ContentResourcesCopier.CopySource) arg;
                Uri uri = copySource.uri;
                List<EpgResource<Uri>> sources = copySource.sources;
                // The user agent and the catchup config are fetched on each install.
                String userAgent = Analytics.userAgent();
                // The catchup config comes from the remote config key cfg_tis_timeshift, falling
                // back to TimeShiftConfig.DEFAULT.
                TimeShiftConfig timeShiftConfig = (TimeShiftConfig) Analytics.remoteConfig()
                        .readConfig(Analytics.moshi().adapter(TimeShiftConfig.class), TimeShiftConfig.DEFAULT, "cfg_tis_timeshift");
                // A null from readConfig fails here with NullPointerException before getCatchup is
                // reached.
                Objects.requireNonNull(timeShiftConfig);
                CatchupConfig catchupConfig = timeShiftConfig.getCatchup();
                // The Applink context menu is created only when BuildFlags.APPLINK_ENABLED is set;
                // otherwise the director gets null.
                InstallingDirector director = new InstallingDirector(
                        appContext,
                        userAgent,
                        listener,
                        installationConfig,
                        catchupConfig,
                        uri,
                        playlistSettings,
                        sources,
                        logosSettings,
                        !BuildFlags.APPLINK_ENABLED ? null : new ApplinkContextMenu(appContext)
                );
                // The progress observable from the constructor goes into the DispatchAdapter
                // handed to install, and the resulting Single is flat-mapped through
                // RxStepMapper(13).
                Single install = director.install(new DispatchAdapter(8, appContext, progress));
                return install.flatMap(new RxStepMapper(13));
            }
        }
    }

    /** Kinds 0 and 2 as converters ({@code observable.to(...)}): the observable goes to {@link #apply(Object)}. */
    @Override
    public Object apply(Observable upstream) {
        return apply((Object) upstream);
    }

    /**
     * Builds one download-and-install pipeline per EPG source, in list order; an empty list yields
     * an empty concatenation.
     */
    private Completable performTasks(
            InstallContext provider,
            List<EpgResource<Uri>> resources,
            PlaylistProcessingResult result,
            PlaylistSettingsBase settings,
            LogosSettings logosSettings,
            StreamOpener opener,
            File playlistShadow
    ) {
        ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(resources.size());
        for (EpgResource<Uri> resource : resources) {
            Uri uri = resource.getResource();
            EpgSettingsBase settingsBase = resource.getSettings();
            // An incomplete source throws IllegalArgumentException while the list is being built,
            // so the call fails and no pipeline for any source is returned.
            Preconditions.checkArgument(!settingsBase.isIncomplete(), "EPG setting should have all fields set: %s", settingsBase);
            // The OkHttpClient is taken from the Analytics component for each source.
            OkHttpClient client = Analytics.instance.component.getOkHttpClient();
            // Every source downloads with EpgDefaults.DEFAULT_SETTINGS; its own settingsBase is
            // used afterwards by EpgFunction and the kind-2 step.
            UriDownloadTask downloadTask = new UriDownloadTask(
                    provider.context,
                    uri,
                    playlistShadow,
                    EpgDefaults.DEFAULT_SETTINGS,
                    client
            );
            // fromCallable defers the download until subscription, so under concat each source
            // downloads only after the previous pipeline has completed.
            Single download = Single.fromCallable(downloadTask);
            MultiActionConsumer downloadConsumer = new MultiActionConsumer(10, provider, resource);
            // The chain for each source is: a subscribe hook, EpgFunction turning the download
            // into an Observable, the kind-2 fan-out, and a completion action for that resource.
            builder.add(((Completable) ((Observable) download.doOnSubscribe(downloadConsumer)
                    .to(new EpgFunction(settingsBase, 1)))
                    .to(new PlaylistTasks(
                            provider,
                            result,
                            logosSettings,
                            opener,
                            settingsBase,
                            settings
                    )))
                    .doOnComplete(new ActionRunnable(5, provider, resource)));
        }
        ImmutableList sources = builder.build();
        if (sources == null) {
            throw new NullPointerException("sources is null");
        }
        // concat runs the pipelines in order; an error in one ends the whole Completable, and
        // later sources never start.
        return Completable.concat(sources);
    }

    /**
     * Returns language codes in locale order, so en-US then de-DE give [en, de]; duplicates stay,
     * so en-US then en-GB give [en, en].
     */
    private static ImmutableList getLanguagePriorities() {
        // LocaleList exists from API 24 (N); older devices fall back to the single default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            int size = localeList.size();

            ImmutableList.Builder result = ImmutableList.builderWithExpectedSize(size);
            for (int i = 0; i != size; i++) {
                Locale locale = localeList.get(i);
                result.add(locale.getLanguage());
            }

            return result.build();
        } else {
            Locale locale = Locale.getDefault();
            return ImmutableList.of(locale.getLanguage());
        }
    }
}
