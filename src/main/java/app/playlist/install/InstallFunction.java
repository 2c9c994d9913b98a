/*
 * Builds the reactive steps of a playlist installation, with kind choosing the branch in apply and
 * the five Object fields holding that kind's arguments. Kind 0 turns a processing result into a
 * Completable that runs logo removal, program purge, recording purge, preview archiving and
 * visible-channel install one after another. Kind 1 turns the playlist observable into a Flowable
 * of channel install steps. It does this by converting the observable with a kind 2 instance,
 * which builds channel tasks and passes them through a batch dispatcher. Used as an
 * ObservableConverter, the observable goes straight to apply.
 */
package app.playlist.install;

import android.content.ContentResolver;
import android.content.Context;

import streams.RemoteStreamOpener;
import analytics.Analytics;
import app.appcheck.DispatchAdapter;
import app.channel.InstalledChannel;
import app.tvinput.TvDiagnosticsMapper;
import app.tvinput.tasks.DispatchingCallback;
import app.dispatch.CallbackDispatcher;
import app.epg.pipeline.ArchiveWindow;
import app.epg.pipeline.RxStepMapper;
import app.files.StreamOpener;
import app.analytics3.MultiActionConsumer;
import tvinput.logo.LogoImageFactory;
import app.logging.ChannelsLog;
import app.logo.ActionRemoveChannelsLogo;
import app.tvcontent.ChannelUris;
import perf.PerfTracer;
import app.playlist.PlaylistLog;
import app.playlist.PlaylistSettingsBase;
import app.previews.ArchiveRecordingsAction;
import app.recordings.PruneOrphansAction;
import app.recordings.PurgeExpiredAction;
import app.tvinput.tasks.SyncStarter;
import app.tvcontent.ChannelAppLinks;
import io.reactivex.rxjava3.core.ObservableConverter;
import text.MessageFormatter;
import app.tvchannels.sync.AddChannelsAction;
import app.tvchannels.sync.ChannelBatchConsumer;
import app.tvchannels.sync.CompositeChannelConsumer;
import app.tvchannels.sync.IgnoreChannelsAction;
import app.tvchannels.sync.RemoveChannelsAction;
import app.tvchannels.sync.UnchangedChannelsAction;
import app.tvchannels.sync.UpdateChannelsAction;
import app.tvcontent.ChannelDescriptor;
import app.tvcontent.ChannelMainView;
import app.tvcontent.RecordingExpirationView;
import app.tvcontent.TableDefinition;
import tvinput.task.ChannelTaskFunction;
import app.tvinput.actions.ProgramsPruneOrphansAction;
import app.tvinput.actions.ProgramsPurgeOutdatedAction;
import app.playback2.InitTask;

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

public final class InstallFunction implements Function, ObservableConverter
{
    /**
     * Chooses the branch taken in apply: 0, 1 or 2; any other value makes apply throw.
     */
    public final int kind;
    /**
     * The runtime types of these fields depend on kind, and apply casts each one, so a mismatched
     * argument fails with ClassCastException only when apply runs, not at construction.
     */
    public final Object installation;
    public final Object repository;
    public final Object settings;
    public final Object extra;
    public final Object config;

    /**
     * Always produces a kind 2 instance; installChannels creates one this way to turn the playlist
     * observable into batched channel tasks.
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

                InstallContext playlistContext = (InstallContext) installation;

                LogosSettings logo = (LogosSettings) settings;

                PlaylistSettingsBase playlistSettings = (PlaylistSettingsBase) repository;

                List visibleChannels = (List) extra;

                LogoImageFactory installer = (LogoImageFactory) config;

                PlaylistProcessingResult installed = (PlaylistProcessingResult) widthSpec;

                // Order matters. concatArray subscribes to each source only after the previous one
                // completes, and an error in one stops all later ones, so visible channels are
                // installed last. Disabled steps return Completable.complete() and pass at once.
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

                InstallContext playlistContext10 = (InstallContext) installation;

                ChannelDescriptor.Builder descriptorBuilder = (ChannelDescriptor.Builder) settings;

                PlaylistSettingsBase playlistSettings10 = (PlaylistSettingsBase) repository;

                ContentResolver resolver = (ContentResolver) extra;

                PerfTracer.PerfTrace counter = (PerfTracer.PerfTrace) config;

                Observable publisher = (Observable) widthSpec;

                return installChannels(playlistContext10, descriptorBuilder, playlistSettings10, resolver, counter, publisher);
            }

            case 2 :
            {

                ChannelAppLinks descriptor = (ChannelAppLinks) installation;

                PlaylistSettingsBase playlistSettings9 = (PlaylistSettingsBase) repository;

                ObservableTransformer transformer = (ObservableTransformer) settings;

                Single channels = (Single) extra;

                ChannelsConfig channelsConfig9 = (ChannelsConfig) config;

                Observable publisher = (Observable) widthSpec;

                return syncChannels(descriptor, playlistSettings9, transformer, channels, channelsConfig9, publisher);
            }

            default :
            {
                // Kind 3 was In-App Messaging's lookup of the triggered message (library code the
                // shrinker merged in); it is dropped.
                throw new IllegalStateException("Unknown kind " + kind);
            }

        }
    }

    private Completable removeLogos(InstallContext playlistContext, LogosSettings logo, PlaylistProcessingResult installed)
    {
        // While logos are being installed nothing is removed; only with logo install turned off
        // are logos cleared, and then only for the ids returned by kind 1 of ChannelIdsCallable.
        if (logo.getInstallChannelsLogo())
        {
            return Completable.complete();
        }

        ActionRemoveChannelsLogo removeLogos = new ActionRemoveChannelsLogo(
                playlistContext.context,
                playlistContext.sink,
                playlistContext.sourceHolder.logosTracer);
        ChannelIdsCallable channelIds = new ChannelIdsCallable(playlistContext, installed, 1);
        // The id list is built lazily at subscription and handed to the remove action on success.
        Single idsSource = Single.fromCallable(channelIds);
        Single removal = idsSource.doOnSuccess(removeLogos);
        // subscribeOn moves both the id collection and the removal onto the io scheduler; the list
        // itself is dropped once the action has run.
        return Completable.fromSingle(removal).subscribeOn(Schedulers.io());
    }

    private Completable removeOldPrograms(final InstallContext playlistContext, PlaylistProcessingResult installed)
    {

        final long purgeStartTime = purgeStartTime(
                playlistContext,
                installed,
                playlistContext.installationConfig.getPrograms()
        );

        // Zero means nothing to purge: either history is kept forever or the cutoff fell at or
        // before the epoch.
        if (purgeStartTime == 0L)
        {
            return Completable.complete();
        }

        ProgramsPurgeOutdatedAction purgeAction = new ProgramsPurgeOutdatedAction(purgeStartTime, playlistContext.sink, playlistContext.sourceHolder.programsTracer);
        // The purge runs on the io scheduler; the start is logged on subscribe, and 'Outdated
        // programs have been purged' is logged only after the action finishes without error.
        return Completable.fromAction(purgeAction).subscribeOn(Schedulers.io()).doOnSubscribe(new PurgeStartLogger(playlistContext, purgeStartTime, 2)).doOnComplete(
                new PurgeLogAction(playlistContext, 1));
    }

    /**
     * Returns the cutoff in epoch milliseconds before which programs are purged, or 0 for no
     * purge.
     */
    private long purgeStartTime(final InstallContext playlistContext, final PlaylistProcessingResult installed, ProgramsConfig config)
    {
        final List channels = installed.installedChannels();
        final long currentTimeMillis = System.currentTimeMillis();
        final long purgeStartTime;
        final int keepHistoryHours = config.getMaxProgramAgeHours();
        // Integer.MAX_VALUE hours marks unlimited history.
        if (keepHistoryHours == Integer.MAX_VALUE)
        {
            purgeStartTime = 0;
        }
        else
        {

            // max catchup duration among all channels
            int maxCatchupHours = 0;
            // With no installed channels the maximum stays 0 and the window is just the history
            // setting.
            for (InstalledChannel instCh : (List<InstalledChannel>) channels)
            {
                maxCatchupHours = Math.max(maxCatchupHours, ArchiveWindow.catchupHours(playlistContext.catchupConfig, instCh));
            }

            // Throws IllegalStateException when any channel has catchup of Integer.MAX_VALUE
            // hours, so unlimited catchup never reaches the time arithmetic below.
            Preconditions.checkState(maxCatchupHours != Integer.MAX_VALUE);
            // The longer of the two wins, so programs still reachable through catchup are kept;
            // history of 24 h and a channel with 72 h catchup give a 72 h window.
            final long archiveWindow = Math.max(keepHistoryHours, maxCatchupHours);

            // A 72 h window is 259,200,000 ms, so the cutoff is now minus that. Hours never exceed
            // Integer.MAX_VALUE, so the millisecond value stays far below Long.MAX_VALUE.
            long catchupAdjustedPurgeTime = currentTimeMillis - TimeUnit.HOURS.toMillis(archiveWindow);
            // A window reaching back past the epoch clamps to 0, which removeOldPrograms then
            // treats as no purge.
            if (catchupAdjustedPurgeTime <= 0)
            {
                catchupAdjustedPurgeTime = 0;
            }

            purgeStartTime = catchupAdjustedPurgeTime;
        }

        return purgeStartTime;
    }

    private Completable removeExpiredRecordings(InstallContext playlistContext)
    {
        // Skipped when the build lacks recording support or the config does not ask for expired
        // recordings to be purged.
        if (!device.BuildFlags.SUPPORTS_RECORDINGS || !playlistContext.installationConfig.getRecordings().purgeExpired())
        {
            return Completable.complete();
        }

        PurgeExpiredAction purgeAction = new PurgeExpiredAction(playlistContext.sink, playlistContext.sourceHolder.recordingsTracer);
        ProgramsDao dao = ProgramsDao.recordings(playlistContext.logger);
        TableDefinition view = RecordingExpirationView.view;
        Single expired = dao.query(dao.contentUri, view);
        // When the filter rejects the query result, the Maybe is empty, so the mapper and purge
        // action never run, yet the Completable below still completes.
        Maybe mapped = expired.filter(new DispatchingCallback(20));
        Maybe purge = mapped.map(new RxStepMapper(6)).doOnSuccess(purgeAction);

        // Completion, including the empty case, triggers the 'Expired recordings have been purged'
        // message via PurgeLogAction kind 2.
        return purge.ignoreElement()
                .doOnSubscribe(new ErrorLogger(playlistContext, 7))
                .doOnComplete(new PurgeLogAction(playlistContext, 2));
    }

    private Completable archivePreviews(InstallContext playlistContext, PlaylistProcessingResult installed)
    {
        // Runs only when previews are supported and purging obsolete previews is configured.
        if (!device.BuildFlags.SUPPORTS_PREVIEWS || !playlistContext.installationConfig.getPreviews().purgeObsolete())
        {
            return Completable.complete();
        }

        ArchiveRecordingsAction archiveAction = new ArchiveRecordingsAction(playlistContext.sink, playlistContext.sourceHolder.previewsTracer);
        // Kind 0 supplies the id of every installed channel, with no logo-hash filtering.
        ChannelIdsCallable channelIds = new ChannelIdsCallable(playlistContext, installed, 0);
        Single idsSource = Single.fromCallable(channelIds);
        Single filtered = idsSource.flatMap(new TvDiagnosticsMapper(29));
        Single archive = filtered.doOnSuccess(archiveAction);
        return Completable.fromSingle(archive).subscribeOn(Schedulers.io());
    }

    private Completable installVisibleChannels(LogoImageFactory installer, InstallContext playlistContext, PlaylistProcessingResult installed, LogosSettings logo, PlaylistSettingsBase playlistSettings, List visibleChannels)
    {
        // An empty visible list means nothing to install and no phase 2 log messages.
        if (visibleChannels.isEmpty())
        {
            return Completable.complete();
        }

        org.slf4j.Logger channelsLogger = ChannelsLog.logger;
        Single start = Single.fromCallable(new InitTask(4));
        PlaylistTasks installStep = new PlaylistTasks(installer, playlistContext, installed, logo, playlistSettings, visibleChannels);
        // On completion 'Phase #2: done' is logged via PurgeLogAction kind 0; the subscribe hook
        // receives the context and the visible channel list.
        return start.flatMapCompletable(installStep)
                .doOnComplete(new PurgeLogAction(playlistContext, 0))
                .doOnSubscribe(new MultiActionConsumer(9, playlistContext, visibleChannels));
    }

    private Flowable syncChannels(ChannelAppLinks descriptor, PlaylistSettingsBase playlistSettings, ObservableTransformer transformer, Single channels, ChannelsConfig channelsConfig, Observable publisher)
    {
        // The playlist observable is converted into a Flowable of channel tasks that share the
        // channel query passed in as channels.
        Flowable tasks = (Flowable) publisher.to(new ChannelTaskFunction(descriptor, playlistSettings, transformer, channels));
        ChannelsConfig.Batch batch = channelsConfig.getBatch();
        // The dispatcher is built from the batch settings of the channels config and then applied
        // to the task Flowable.
        CallbackDispatcher dispatcher = new CallbackDispatcher(batch, 1);
        return Flowable.fromPublisher(dispatcher.apply(tasks));
    }

    private Flowable installChannels(InstallContext playlistContext, ChannelDescriptor.Builder descriptorBuilder, PlaylistSettingsBase playlistSettings, ContentResolver resolver, PerfTracer.PerfTrace counter, Observable playlistPublish)
    {
        ChannelDescriptor.Builder builder = (ChannelDescriptor.Builder) descriptorBuilder;
        // Both inputId and serviceType must be set; otherwise the code below throws an
        // IllegalStateException naming each missing one.
        if (builder.inputId != null && builder.serviceType != null)
        {
            ChannelDescriptor descriptor = new ChannelDescriptor(builder.inputId, builder.serviceType, builder.params);
            InstallationConfig installationConfig = playlistContext.installationConfig;
            ChannelsConfig channelsConfig = installationConfig.getChannels();
            org.slf4j.Logger playlistLogger = PlaylistLog.logger;
            StreamOpener streamOpener = new RemoteStreamOpener(Analytics.instance.component.getOkHttpClient(), PlaylistLog.logger);
            Context context = playlistContext.context;
            DispatchAdapter dispatchAdapter = new DispatchAdapter(1, context, streamOpener);
            // The channel query is cached so every nested task shares one source,
            // rather than each task querying on its own.
            Single channels = ChannelUris.queryChannels(ChannelMainView.descriptor, false, playlistContext.logger.force());
            Single cachedChannels = channels.cache();
            // A kind 2 InstallFunction serves as the converter here, so syncChannels does the task
            // building and batching for this playlist.
            Flowable tasks = (Flowable) playlistPublish.to(new InstallFunction(channelsConfig, descriptor, playlistSettings, dispatchAdapter, cachedChannels));

            CatchupConfig catchupConfig = playlistContext.catchupConfig;
            PublishSubject progress = playlistContext.sink;
            AddChannelsAction addChannels = new AddChannelsAction(resolver, catchupConfig, progress, counter);
            UpdateChannelsAction updateChannels = new UpdateChannelsAction(resolver, catchupConfig, progress, counter);
            UnchangedChannelsAction unchangedChannels = new UnchangedChannelsAction(catchupConfig, progress, counter);
            ContentResolver contentResolver = context.getContentResolver();
            SyncStarter.SourceHolder steps = playlistContext.sourceHolder;
            PerfTracer.PerfTrace channelsCounter = steps.channelsTracer;

            // Prune actions come first and RemoveChannelsAction is always added last, giving one
            // to three actions for removed channels; with both prune options off the list holds
            // only the remove action.
            ImmutableList.Builder actionsBuilder = ImmutableList.builderWithExpectedSize(4);
            if (installationConfig.getPrograms().getPruneWithChannels())
            {
                actionsBuilder.add(new ProgramsPruneOrphansAction(progress, steps.programsTracer));
            }
            if (device.BuildFlags.SUPPORTS_RECORDINGS && installationConfig.getRecordings().pruneWithChannels())
            {
                actionsBuilder.add(new PruneOrphansAction(progress, steps.recordingsTracer));
            }
            actionsBuilder.add(new RemoveChannelsAction(contentResolver, progress, channelsCounter));
            ImmutableList actions = actionsBuilder.build();
            // a single action is used directly, several are combined
            ChannelBatchConsumer removeAction = actions.size() == 1 ? (ChannelBatchConsumer) actions.get(0) : new CompositeChannelConsumer(actions);
            IgnoreChannelsAction ignoreChannels = new IgnoreChannelsAction(progress, counter);

            // Each task is mapped through PlaylistTasks kind 3, which receives the add, update,
            // unchanged, remove and ignore actions along with the trace counter.
            Flowable installSteps = Flowable.fromPublisher(tasks.map(new PlaylistTasks(counter, addChannels, updateChannels, unchangedChannels, removeAction, ignoreChannels, 3)));
            RxStepMapper batchFunction = new RxStepMapper(7);
            ObjectHelper.verifyPositive(2, "prefetch");
            // Each mapped step is expanded into an iterable and flattened, prefetching 2 upstream
            // items at a time.
            return installSteps.flatMapIterable(batchFunction, 2);
        }

        // A builder missing both values yields a message that names inputId, then serviceType,
        // after the prefix.
        StringBuilder missing = new StringBuilder();
        if (builder.inputId == null)
        {
            missing.append(" inputId");
        }
        if (builder.serviceType == null)
        {
            missing.append(" serviceType");
        }
        throw new IllegalStateException(MessageFormatter.concat("Missing required properties:", missing));
    }

    /**
     * Generic constructor; its parameter order puts settings before repository, unlike the field
     * order, and kind may be any value.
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

    /** As a converter ({@code observable.to(...)}) the observable is handed to {@link #apply(Object)}. */
    @Override
    public final Object apply(Observable upstream)
    {
        // The cast to Object selects the Function overload, so this call does not recurse into
        // itself.
        return apply((Object) upstream);
    }
}
