package app.playlist.install;

import android.content.ContentResolver;
import android.content.Context;

import api.RemovedNodeIndex;
import analytics.Analytics;
import app.appcheck.DispatchAdapter;
import app.channel.InstalledChannel;
import app.core.AppComponents;
import app.db.TvDatabase;
import app.dispatch.CallbackDispatcher;
import app.epg.pipeline.ArchiveWindow;
import app.epg.pipeline.RxStepMapper;
import app.files.StreamOpener;
import app.filters.KeyFilter;
import app.installer.ChannelInstaller;
import app.logging.ChannelsLog;
import app.logo.ActionRemoveChannelsLogo;
import app.mapping.TrackerMappers;
import app.metrics.Metrics;
import app.playlist.PlaylistLog;
import app.playlist.PlaylistSettingsBase;
import app.previews.ArchiveRecordingsAction;
import app.recordings.ChannelRecordingsAction;
import app.recordings.PurgeRecordingsAction;
import app.stats.InstallStats;
import app.stats.StatsMappers;
import app.tasks.Callables;
import app.text.Strings;
import app.tracker.PlaylistsTracker;
import app.tracker.TrackerPredicates;
import app.tracker.TrackerUpdateFunction;
import app.tvchannels.sync.AddChannelsAction;
import app.tvchannels.sync.ChannelAction;
import app.tvchannels.sync.CompositeChannelAction;
import app.tvchannels.sync.IgnoreChannelsAction;
import app.tvchannels.sync.RemoveChannelsAction;
import app.tvchannels.sync.UnchangedChannelsAction;
import app.tvchannels.sync.UpdateChannelsAction;
import app.tvcontent.BaseChannelDescriptor;
import app.tvcontent.ChannelDescriptor;
import app.tvcontent.ChannelMainView;
import app.tvcontent.ChannelsStore;
import app.tvcontent.RecordingExpirationView;
import app.tvcontent.TableDefinition;
import tvinput.task.ChannelTaskFunction;
import app.tvinput.actions.ProgramsPruneOrphansAction;
import app.tvinput.actions.ProgramsPurgeOutdatedAction;
import app.playback2.InitTask;
import app.util.LogConsumer;

import by.rennelor.iptv4atv.tvinput.service.ChannelAppLinksBuilder;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ChannelsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.ProgramsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * Does one of four jobs chosen by kind. The five fields hold different types for each kind, so
 * every branch casts them back. A wrong pairing of kind and arguments fails with
 * ClassCastException only when apply runs.
 */
public final class InstallFunction implements Function
{
    public final int kind;
    public final Object installation;
    public final Object repository;
    public final Object settings;
    public final Object extra;
    public final Object config;

    /**
     * Builds the kind 2 (channel sync) form. Its parameter order differs from the field order on
     * purpose, to match the casts in case 2.
     */
    public InstallFunction(ChannelsConfig config, ChannelDescriptor installation, PlaylistSettingsBase repository, DispatchAdapter settings, Single extra)
    {
        kind = 2;
        this.installation = installation;
        this.repository = repository;
        this.settings = settings;
        this.extra = extra;
        this.config = config;
    }

    @Override
    public final Object apply(Object widthSpec)
    {

        switch (kind)
        {
            case 0 :
            {

                PlaylistContext playlistContext = (PlaylistContext) installation;

                LogosSettings logo = (LogosSettings) settings;

                PlaylistSettingsBase playlistSettings = (PlaylistSettingsBase) repository;

                List visibleChannels = (List) extra;

                ChannelInstaller installer = (ChannelInstaller) config;

                ChannelList installed = (ChannelList) widthSpec;

                // Each entry is built here, before combining, so the settings checks inside each
                // builder run now. A step that is switched off adds the same placeholder in its
                // slot.
                CompletableSource[] sources = new CompletableSource[] {
                        removeLogos(playlistContext, logo, installed),
                        removeOldPrograms(playlistContext, installed),
                        removeExpiredRecordings(playlistContext),
                        archivePreviews(playlistContext, installed),
                        installVisibleChannels(installer, playlistContext, installed, logo, playlistSettings, visibleChannels)
                };

                return Completable.concatArray(sources);
            }

            case 1 :
            {

                PlaylistContext playlistContext10 = (PlaylistContext) installation;

                BaseChannelDescriptor.Builder descriptorBuilder = (BaseChannelDescriptor.Builder) settings;

                PlaylistSettingsBase playlistSettings10 = (PlaylistSettingsBase) repository;

                ContentResolver resolver = (ContentResolver) extra;

                Metrics.Counter counter = (Metrics.Counter) config;

                Observable publisher = (Observable) widthSpec;

                return installChannels(playlistContext10, descriptorBuilder, playlistSettings10, resolver, counter, publisher);
            }

            case 2 :
            {

                BaseChannelDescriptor descriptor = (BaseChannelDescriptor) installation;

                PlaylistSettingsBase playlistSettings9 = (PlaylistSettingsBase) repository;

                ObservableTransformer transformer = (ObservableTransformer) settings;

                Single channels = (Single) extra;

                ChannelsConfig channelsConfig9 = (ChannelsConfig) config;

                Observable publisher = (Observable) widthSpec;

                return syncChannels(descriptor, playlistSettings9, transformer, channels, channelsConfig9, publisher);
            }

            default :
            {

                PlaylistsTracker playlistsTracker = (PlaylistsTracker) installation;

                String string = (String) settings;

                Function firstStep = (Function) repository;

                Function secondStep = (Function) extra;

                Function thirdStep = (Function) config;

                RemovedNodeIndex removedNodeIndex = (RemovedNodeIndex) widthSpec;

                return trackPlaylists(playlistsTracker, string, firstStep, secondStep, thirdStep, removedNodeIndex);
            }

        }
    }

    private Completable removeLogos(PlaylistContext playlistContext, LogosSettings logo, ChannelList installed)
    {
        // Logos are removed only when channel logos are not being installed.
        if (logo.getInstallChannelsLogo())
        {
            return Completable.complete();
        }

        ActionRemoveChannelsLogo removeLogos = new ActionRemoveChannelsLogo(
                playlistContext.context,
                playlistContext.progress,
                playlistContext.steps.logos);
        // Kind 1 skips channels without a logo hash while logos are enabled. Otherwise it takes
        // every installed channel.
        ChannelIdsCallable channelIds = new ChannelIdsCallable(playlistContext, installed, 1);
        Single idsSource = Single.fromCallable(channelIds);
        Single removal = idsSource.doOnSuccess(removeLogos);
        return Completable.fromSingle(removal).subscribeOn(Schedulers.io());
    }

    private Completable removeOldPrograms(final PlaylistContext playlistContext, ChannelList installed)
    {

        final long purgeStartTime = purgeStartTime(
                playlistContext,
                installed,
                playlistContext.installationConfig.getPrograms()
        );

        // 0 means either "keep all history" or a window reaching back before the epoch. Both skip
        // the purge.
        if (purgeStartTime == 0L)
        {
            return Completable.complete();
        }

        ProgramsPurgeOutdatedAction purgeAction = new ProgramsPurgeOutdatedAction(purgeStartTime, playlistContext.progress, playlistContext.steps.programs);
        return Completable.fromAction(purgeAction).subscribeOn(Schedulers.io()).doOnSubscribe(new ChannelAppLinksBuilder(playlistContext, purgeStartTime, 2)).doOnComplete(
                new PurgeLogAction(playlistContext, 1));
    }

    private long purgeStartTime(final PlaylistContext playlistContext, final ChannelList installed, ProgramsConfig config)
    {
        // With an empty channel list, maxCatchupHours stays 0 and the window is keepHistoryHours
        // alone.
        final List channels = installed.getList();
        final long currentTimeMillis = System.currentTimeMillis();
        final long purgeStartTime;
        final int keepHistoryHours = config.getMaxProgramAgeHours();
        // Integer.MAX_VALUE means history is never trimmed.
        if (keepHistoryHours == Integer.MAX_VALUE)
        {
            purgeStartTime = 0;
        }
        else
        {

            // max catchup duration among all channels
            int maxCatchupHours = 0;
            for (InstalledChannel instCh : (List<InstalledChannel>) channels)
            {
                maxCatchupHours = Math.max(maxCatchupHours, ArchiveWindow.catchupHours(playlistContext.catchupConfig, instCh));
            }

            Preconditions.checkState(maxCatchupHours != Integer.MAX_VALUE);
            // The purge must not delete programs that catchup can still play. Example: keep 24 h
            // with a 72 h catchup channel gives a 72 h window, so programs before now minus
            // 259,200,000 ms are purged.
            final long archiveWindow = Math.max(keepHistoryHours, maxCatchupHours);

            long catchupAdjustedPurgeTime = currentTimeMillis - TimeUnit.HOURS.toMillis(archiveWindow);
            // Even Integer.MAX_VALUE - 1 hours fits in a long of millis, but subtracting it from
            // now goes negative, hence the clamp.
            if (catchupAdjustedPurgeTime <= 0)
            {
                catchupAdjustedPurgeTime = 0;
            }

            purgeStartTime = catchupAdjustedPurgeTime;
        }

        return purgeStartTime;
    }

    private Completable removeExpiredRecordings(PlaylistContext playlistContext)
    {
        // Needs both the global recordings switch and the per-install purge setting.
        if (!device.BuildFlags.SUPPORTS_RECORDINGS || !playlistContext.installationConfig.getRecordings().isPurgeExpired())
        {
            return Completable.complete();
        }

        PurgeRecordingsAction purgeAction = new PurgeRecordingsAction(playlistContext.progress, playlistContext.steps.recordings);
        ProgramsDao dao = ProgramsDao.getInstance(TvDatabase.instance);
        TableDefinition view = RecordingExpirationView.view;
        Single expired = dao.query(dao.contentUri, view);
        Maybe mapped = expired.filter(new StatsMappers(18));
        Maybe purge = mapped.map(new RxStepMapper(6)).doOnSuccess(purgeAction);

        return purge.ignoreElement()
                .doOnSubscribe(new PlaylistConsumer(playlistContext, 7))
                .doOnComplete(new PurgeLogAction(playlistContext, 2));
    }

    private Completable archivePreviews(PlaylistContext playlistContext, ChannelList installed)
    {
        // Needs both the global previews switch and the per-install previews setting.
        if (!device.BuildFlags.SUPPORTS_PREVIEWS || !playlistContext.installationConfig.getPreviews().isEnabled())
        {
            return Completable.complete();
        }

        ArchiveRecordingsAction archiveAction = new ArchiveRecordingsAction(playlistContext.progress, playlistContext.steps.previews);
        // Kind 0 archives previews for every installed channel, with no logo filtering.
        ChannelIdsCallable channelIds = new ChannelIdsCallable(playlistContext, installed, 0);
        Single idsSource = Single.fromCallable(channelIds);
        Single filtered = idsSource.flatMap(new InitTask(29));
        Single archive = filtered.doOnSuccess(archiveAction);
        return Completable.fromSingle(archive).subscribeOn(Schedulers.io());
    }

    private Completable installVisibleChannels(ChannelInstaller installer, PlaylistContext playlistContext, ChannelList installed, LogosSettings logo, PlaylistSettingsBase playlistSettings, List visibleChannels)
    {
        // Nothing to install, so phase 2 and its log lines are skipped entirely.
        if (visibleChannels.isEmpty())
        {
            return Completable.complete();
        }

        org.slf4j.Logger channelsLogger = ChannelsLog.logger;
        Single start = Single.fromCallable(new Callables(4));
        InstallStepFunction installStep = new InstallStepFunction(installer, playlistContext, installed, logo, playlistSettings, visibleChannels);
        return start.flatMapCompletable(installStep)
                .doOnComplete(new PurgeLogAction(playlistContext, 0))
                .doOnSubscribe(new LogConsumer(9, playlistContext, visibleChannels));
    }

    private Flowable syncChannels(BaseChannelDescriptor descriptor, PlaylistSettingsBase playlistSettings, ObservableTransformer transformer, Single channels, ChannelsConfig channelsConfig, Observable publisher)
    {
        // Each published item becomes one channel task. The tasks are then grouped by the
        // configured batch.
        Flowable tasks = (Flowable) publisher.to(new ChannelTaskFunction(descriptor, playlistSettings, transformer, channels));
        ChannelsConfig.Batch batch = channelsConfig.getBatch();
        CallbackDispatcher dispatcher = new CallbackDispatcher(batch, 1);
        return Flowable.fromPublisher(dispatcher.apply(tasks));
    }

    private Flowable installChannels(PlaylistContext playlistContext, BaseChannelDescriptor.Builder descriptorBuilder, PlaylistSettingsBase playlistSettings, ContentResolver resolver, Metrics.Counter counter, Observable playlistPublish)
    {
        ChannelDescriptor.Builder builder = (ChannelDescriptor.Builder) descriptorBuilder;
        // inputId and serviceType are both required to build the descriptor. Params may be null.
        if (builder.inputId != null && builder.serviceType != null)
        {
            ChannelDescriptor descriptor = new ChannelDescriptor(builder.inputId, builder.serviceType, builder.params);
            InstallationConfig installationConfig = playlistContext.installationConfig;
            ChannelsConfig channelsConfig = installationConfig.getChannels();
            org.slf4j.Logger playlistLogger = PlaylistLog.logger;
            StreamOpener streamOpener = new StreamOpener(AppComponents.instance.graph.getClient(), PlaylistLog.logger);
            Context context = playlistContext.context;
            DispatchAdapter dispatchAdapter = new DispatchAdapter(1, context, streamOpener);
            // The channel query is cached so every nested task shares one source,
            // rather than each task querying on its own.
            Single channels = ChannelsStore.query(ChannelMainView.view, false, playlistContext.logger.force());
            Single cachedChannels = channels.cache();
            // Each published item is mapped by a kind 2 InstallFunction that shares this
            // descriptor, adapter and channel source.
            Flowable tasks = (Flowable) playlistPublish.to(new InstallFunction(channelsConfig, descriptor, playlistSettings, dispatchAdapter, cachedChannels));

            CatchupConfig catchupConfig = playlistContext.catchupConfig;
            PublishSubject progress = playlistContext.progress;
            AddChannelsAction addChannels = new AddChannelsAction(resolver, catchupConfig, progress, counter);
            UpdateChannelsAction updateChannels = new UpdateChannelsAction(resolver, catchupConfig, progress, counter);
            IgnoreChannelsAction ignoreChannels = new IgnoreChannelsAction(catchupConfig, progress, counter);
            ContentResolver contentResolver = context.getContentResolver();
            InstallStats.Steps steps = playlistContext.steps;
            Metrics.Counter channelsCounter = steps.channels;

            // Optional cleanup actions come first. RemoveChannelsAction is always added last, so
            // the list is never empty.
            ImmutableList.Builder actionsBuilder = ImmutableList.builderWithExpectedSize(4);
            if (installationConfig.getPrograms().isPurgeOutdated())
            {
                actionsBuilder.add(new ProgramsPruneOrphansAction(progress, steps.programs));
            }
            if (device.BuildFlags.SUPPORTS_RECORDINGS && installationConfig.getRecordings().isEnabled())
            {
                actionsBuilder.add(new ChannelRecordingsAction(progress, steps.recordings));
            }
            actionsBuilder.add(new RemoveChannelsAction(contentResolver, progress, channelsCounter));
            ImmutableList actions = actionsBuilder.build();
            // a single action is used directly, several are combined
            ChannelAction removeAction = actions.size() == 1 ? (ChannelAction) actions.get(0) : new CompositeChannelAction(actions);
            UnchangedChannelsAction unchangedChannels = new UnchangedChannelsAction(progress, counter);

            // Every task's result is routed to one of add, update, ignore, remove or unchanged.
            // All five report to the same counter.
            Flowable installSteps = Flowable.fromPublisher(tasks.map(new InstallStepFunction(counter, addChannels, updateChannels, ignoreChannels, removeAction, unchangedChannels, 3)));
            BatchFunction batchFunction = new BatchFunction(0);
            ObjectHelper.verifyPositive(2, "prefetch");
            return installSteps.flatMapIterable(batchFunction, 2);
        }

        // Each missing name is appended with a leading space, e.g. " inputId serviceType" when
        // both are absent.
        StringBuilder missing = new StringBuilder();
        if (builder.inputId == null)
        {
            missing.append(" inputId");
        }
        if (builder.serviceType == null)
        {
            missing.append(" serviceType");
        }
        throw new IllegalStateException(Strings.concat("Missing required properties:", missing));
    }

    private Maybe trackPlaylists(PlaylistsTracker tracker, String key, Function firstStep, Function secondStep, Function thirdStep, RemovedNodeIndex widthScale)
    {
        List items = widthScale.getItemsList();
        int bufferSize = Flowable.bufferSize();
        // A null item list fails here with the same message the stream sources use, before any
        // step is built.
        if (items == null)
        {
            throw new NullPointerException("source is null");
        }

        Flowable source = Flowable.fromIterable(items);
        Flowable mapped = source.filter(new TrackerMappers(tracker, 15));
        // Only items matching key pass. The three steps are then applied in the given order.
        Flowable steps = mapped.filter(new KeyFilter(key, 1)).flatMapMaybe(firstStep).flatMapMaybe(secondStep).flatMapMaybe(thirdStep);
        TrackerPredicates predicate = new TrackerPredicates(0);
        Flowable collected = steps.sorted(predicate);
        Maybe result = collected.firstElement();
        // The tracker is updated for key only after the collected result is produced.
        return result.flatMap(new TrackerUpdateFunction(tracker, key, 1));
    }

    /**
     * Generic form. Note that settings comes before repository here, unlike the field order.
     */
    public InstallFunction(Object installation, Object settings, Object repository, Object extra, Object config, int kind)
    {
        this.kind = kind;
        this.installation = installation;
        this.settings = settings;
        this.repository = repository;
        this.extra = extra;
        this.config = config;
    }
}
