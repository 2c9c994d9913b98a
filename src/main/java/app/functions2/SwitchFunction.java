/*
 * Builds reactive pipelines and plain results for many unrelated jobs: uploading bug-report
 * attachments, timing EPG info and tune warnings, choosing whether recording is allowed, reacting
 * to memory-trim events, parsing playlists and JTV or XMLTV programs, inserting channel data,
 * installing playlist updates and naming copied resources. A caller fixes kind, instance and state
 * in the constructor, and then apply casts instance, state and its argument to the types of that
 * kind's case. Most cases return an unsubscribed Single, Maybe, Observable or Flowable, so their
 * work runs only when subscribed. Kind 0 builds a kind-2 instance for its inner step. The two
 * converter overloads send Observable.to and Flowable.to calls into the same switch.
 */
package app.functions2;

import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import java.io.IOException;

import analytics.Analytics;

import app.analytics3.MultiActionConsumer;
import app.androidtv.ApplinkContextMenu;
import app.archive.ArchiveFunction;
import app.dispatch.StickyPreviews;
import app.epg.ProgramEntry;
import app.epg.pipeline.AutoValue_EpgProgramsTask;
import app.epg.pipeline.JtvEntryBase;
import app.epg.pipeline.RxStepMapper;
import app.epg.pipeline.XmlTvProgramsTask;
import app.events.AutoUpdate;
import app.files.FileCallable;
import app.files.StreamDescriptor;
import app.files.UriStreamOpener;
import app.functions.ResultMapper;
import app.install.UriResultConsumer;
import app.playlist.PlaylistCachePolicy;
import app.playlist.PlaylistSettings;
import app.playlist.PlaylistSettingsBase;
import app.playlist.install.CleanupAction;
import app.playlist.install.InstallMode;
import app.playlist.install.InstallingDirector;
import app.setup.PlaylistSelectorCallback;
import app.sharedconfig.SharedConfig;
import app.tvcontent.Preview;
import app.tvcontent.Program;
import app.tvcontent.ProgramFlagBase;
import app.tvinput.tasks.DispatchingCallback;
import app.tvinput.tasks.SyncStarter;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.work.Data;


import by.rennelor.bugreport.BugReporter;
import by.rennelor.epg.jtv.JtvProgramEmitter;
import by.rennelor.epg.xmltv.XmlTvProgram;
import by.rennelor.iptv4atv.tvinput.service.EventImpl;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmerConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.configs.InstallationConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.logo.LogosSettings;
import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;

import device.BuildFlags;

import epg.EpgSettingsBase;
import epg.program.LanguagePriority;
import epg.program.ProgramBuilder;
import epg.program.ProgramOverrides;

import fileaccess.UriDownloadTask;

import galsatia.ResourceSelector;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.squareup.moshi.JsonAdapter;

import app.memory.MemoryTrimEventBase;
import app.memory.TrimLevel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableConverter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiPredicate;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.core.CallbackRouter;

import app.fcm.MultiEventHandler;
import app.playback2.InitTask;
import app.settings.DebugPrefs;

import app.tvinput.EpgInfoPublisher;
import app.tvinput.TuneTimeoutHandler;
import app.tvinput.ChannelTuner;
import app.tvinput.TrimmerEventConsumer;
import app.tvinput.ServiceEventHandler;
import app.tvinput.SwitchCallable;
import app.tvinput.SwitchingCallback;

import java.io.File;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;

import sources.StateSupplier;

import streams.RemoteStreamOpener;

import tasks.StreamTask;

import app.files.FunctionDispatcher;





import app.playlist.install.ProcessingFunction;

import app.channel.ChannelMatcher;
import app.channel.IndexedChannelMatcher;




/**
 * Function that runs one of several operations, chosen by {@code kind}, on two captured values.
 */
public final class SwitchFunction implements Function, ObservableConverter, FlowableConverter {
    /**
     * Selects the branch of apply; any value not matched by a case falls through to the default
     * branch.
     */
    public final int kind;
    /**
     * The cast this field needs depends on kind, and a wrong pairing fails with ClassCastException
     * inside apply.
     */
    public final Object instance;
    /**
     * The second captured value, cast per kind in the same way as instance; kind 0 takes a Single
     * of attachments, kind 2 a string and kind 6 a channel Uri.
     */
    public final Object state;

    /**
     * Nothing is checked here, so a kind paired with values of the wrong types fails only later,
     * when apply casts them.
     */
    public SwitchFunction(int kind, Object instance, Object state) {
        this.kind = kind;
        this.instance = instance;
        this.state = state;
    }

    /**
     * The argument's expected type also depends on kind.
     */
    @Override
    public final Object apply(final Object arg) throws IOException {
        // Each case reads instance, state and arg afresh, and none of them writes a field, so
        // every call builds new pipeline objects from the same captured values.
        switch (kind) {
            // Kind 0 turns a report id into a Single that first gets the current user, pairs that
            // user with the attachment source and then uploads through kind 2.
            case 0: {
                BugReporter reporter = (BugReporter) instance;
                Single attachmentSource = (Single) state;
                String reportId = (String) arg;
                // The source is limited to 10 seconds before it is combined with the attachments.
                Single timedOut = reporter.api.currentUserStream().timeout(10L, TimeUnit.SECONDS, Schedulers.computation());
                // Kind 3 of the analytics function, built with the reporter, gives the replacement
                // Single when the user stream fails or times out, so the zip below can still get a
                // value.
                app.analytics3.SwitchFunction mapper = new app.analytics3.SwitchFunction(reporter, 3);
                // The zip emits only after both sources have succeeded, and the CallbackRouter
                // kind 19 combines the two values; an error in either source fails the zip, and no
                // upload starts.
                Single zipped = Single.zip(timedOut.onErrorResumeNext(mapper), attachmentSource, new CallbackRouter(19));
                // Each combined result is handed to a kind-2 instance that carries the same report
                // id.
                SwitchFunction upload = new SwitchFunction(2, reporter, reportId);
                // flatMap subscribes to the upload Single only after the zip succeeds, and the
                // upload's own value becomes the value of the returned Single.
                return zipped.flatMap(upload);
            }
            // Kind 1 registers a report with the name of its uploaded attachment, wrapped as a
            // Completable.
            case 1: {
                BugReporter reporter = (BugReporter) instance;
                BugReport payload = (BugReport) state;
                String attachment = (String) arg;
                // This trace runs when apply is called, not when the Completable is subscribed, so
                // it is logged even if the registration never runs.
                BugReporter.log.trace("Registering {} with attachment {}", payload, attachment);
                SwitchingCallback registration = new SwitchingCallback(0, reporter, payload, attachment);
                return Completable.create(registration);
            }
            // Kind 2 starts one attachment upload for one pair, and it is the step that kind 0
            // flatMaps into.
            case 2: {
                BugReporter reporter = (BugReporter) instance;
                String reportId = (String) state;
                kotlin.Pair pair = (kotlin.Pair) arg;
                // The pair holds the attachment name in a and its file in b.
                String name = (String) pair.getFirst();
                File file = (File) pair.getSecond();
                // The captured string becomes the first constructor argument, which
                // AttachmentUploadTask passes to FirebaseStorage.getInstance; the name becomes the
                // child path and the file's own name the leaf below it.
                AttachmentUploadTask task = new AttachmentUploadTask(reporter, reportId, name, file, 1);
                // Single.create starts the upload only on subscription, and a subscription
                // disposed before completion cancels it through the task's canceller.
                return Single.create(task);
            }
            // Kind 3 passes the adapter, the captured state and the string arg to
            // SharedConfig.loadOrDefault unchanged and returns its result as is.
            case 3:
                return SharedConfig.loadOrDefault((JsonAdapter) instance, state, (String) arg);
            // Kind 4 returns a Maybe that fires once after the idle delay, unless the source first
            // emits or completes.
            case 4: {
                EpgInfoPublisher updater = (EpgInfoPublisher) instance;
                Observable source = (Observable) state;
                // The delay is read from the config when apply runs, so a config change affects
                // only the Maybes built later; for example, 3000 ms gives a timer of 3 s.
                Maybe timer = Maybe.timer(updater.configSource.getValue().idleAfterTuneDelay().getMillis(), TimeUnit.MILLISECONDS, Schedulers.computation());
                Maybe next = source.firstElement();
                // takeUntil ends the Maybe empty as soon as the source's first element arrives, or
                // the source completes; with a 3 s delay and an event at 1 s, the timer never
                // emits.
                return timer.takeUntil(next);
            }
            // Kind 5 maps the debug record mode to an Observable of Boolean that says whether
            // recording is allowed.
            case 5: {
                IptvTvInputService service = (IptvTvInputService) instance;
                Observable events = (Observable) state;
                DebugPrefs.CanRecordMode mode = (DebugPrefs.CanRecordMode) arg;
                // The branch depends on the enum's declaration order, so reordering CanRecordMode
                // changes which mode follows the live event streams.
                int ordinal = mode.ordinal();
                Observable result;
                // Ordinal 0 follows the event streams. Ordinals 1 and 2 force a fixed value: true
                // for FORCE_ENABLE and false for the other forced mode. Any other ordinal throws.
                if (ordinal != 0) {
                    if (ordinal != 1 && ordinal != 2) {
                        throw new IllegalArgumentException("Unknown force mode: " + mode);
                    }
                    boolean enable = mode.equals(DebugPrefs.CanRecordMode.FORCE_ENABLE);
                    service.logger.debug("Forcing recoding to {} due force mode: {}", Boolean.valueOf(enable), mode);
                    result = Observable.just(enable);
                } else {
                    // In the following mode, two values are mapped out of the same events by
                    // FunctionDispatcher kinds 17 and 19, and distinctUntilChanged passes only
                    // changes, so an event that repeats a value emits nothing new.
                    FunctionDispatcher firstFilter = new FunctionDispatcher(17);
                    Observable firstSource = events.map(firstFilter).distinctUntilChanged();
                    // Each of the three streams logs its own changes through a ServiceEventHandler
                    // of its own kind, 3, 5 and 4, before it is combined.
                    ServiceEventHandler firstConsumer = new ServiceEventHandler(service, 3);
                    Consumer emptyConsumer = Functions.emptyConsumer();
                    Action emptyAction = Functions.EMPTY_ACTION;
                    Observable first = firstSource.doOnNext(firstConsumer);
                    FunctionDispatcher secondFilter = new FunctionDispatcher(19);
                    Observable secondSource = events.map(secondFilter).distinctUntilChanged();
                    ServiceEventHandler secondConsumer = new ServiceEventHandler(service, 5);
                    Observable second = secondSource.doOnNext(secondConsumer);
                    InitTask callable = new InitTask(1);
                    // defer runs InitTask kind 1 anew for each subscription, and subscribeOn keeps
                    // that work on the io scheduler instead of the subscriber's thread.
                    Observable thirdSource = Observable.defer(callable).subscribeOn(Schedulers.io());
                    FunctionDispatcher thirdMapper = new FunctionDispatcher(18);
                    Observable third = thirdSource.map(thirdMapper);
                    ServiceEventHandler thirdConsumer = new ServiceEventHandler(service, 4);
                    // combineLatest stays silent until all three streams have emitted at least
                    // once, then emits a new combined value on each later change;
                    // MultiEventHandler kind 18 joins the second and third values, and kind 17
                    // joins the first with that result.
                    result = Observable.combineLatest(first,
                            Observable.combineLatest(second, third.doOnNext(thirdConsumer),
                                    new MultiEventHandler(18)),
                            new MultiEventHandler(17));
                }
                return result;
            }
            // Kind 6 returns a Completable that calls the tune-timeout handler every warning
            // period until the tune result arrives.
            case 6: {
                ChannelTuner tuner = (ChannelTuner) instance;
                Uri channelUri = (Uri) state;
                Maybe tuneResult = (Maybe) arg;
                // Read once per apply, so a changed warning setting applies only to later tunes.
                int timeoutSeconds = tuner.configs.getValue().getWarningSec();
                // The delay and the period are both the configured number of seconds, so a setting
                // of 15 spaces the ticks 15 s apart.
                long period = timeoutSeconds;
                // Both ticks and handler calls run on the main thread; the first tick comes one
                // full period after subscription, not at once.
                Observable ticks = Observable.interval(period, period, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
                // The ticks stop as soon as the tune result, seen as an observable, emits or
                // completes.
                Observable untilResult = ticks.takeUntil(tuneResult.toObservable())
                        .observeOn(AndroidSchedulers.mainThread());
                // For a setting of 15 s and a tune that takes 40 s, the handler runs at 15 s and
                // 30 s, then the ticks stop when the result arrives.
                TuneTimeoutHandler tickConsumer = new TuneTimeoutHandler(tuner, channelUri, timeoutSeconds);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                Observable ticking = untilResult.doOnNext(tickConsumer);
                // ignoreElements drops the tick values, so the caller sees only completion when
                // the ticks stop, or the error when the tune result fails.
                return ticking.ignoreElements();
            }
            // Kind 7 turns one memory-trim event into zero, one or two actions from the trimmer's
            // current config.
            case 7: {
                TvSessionMemoryTrimmer trimmer = (TvSessionMemoryTrimmer) instance;
                AtomicReference configRef = (AtomicReference) state;
                MemoryTrimEventBase event = (MemoryTrimEventBase) arg;
                // The config is read from the shared reference for each event, so a config stored
                // later applies from the next trim event on.
                TvSessionMemoryTrimmerConfig config = (TvSessionMemoryTrimmerConfig) configRef.get();
                Observable result;
                // Without a loaded config every trim event is ignored and nothing is emitted.
                if (config == null) {
                    TvSessionMemoryTrimmer.LOG.warn("Unknown config. Ignore trim events.");
                    result = Observable.empty();
                } else {
                    // The level's toString value is the key for both the trimMemory list and the
                    // restartConditions map, so the config must name levels exactly as toString
                    // prints them.
                    TrimLevel trimLevel = event.getLevel();
                    String levelName = trimLevel.toString();
                    Observable restart = Observable.empty();
                    // An immediate event is emitted only if the level's name is listed in the
                    // config. A restart is emitted only if the config holds a condition for that
                    // name. When neither applies, both parts stay empty.
                    Observable immediate = config.trimMemory().contains(levelName) ? Observable.just(new EventImpl(1, trimLevel)) : restart;
                    // A null condition means no restart rule for this level, and restart stays the
                    // empty Observable set above.
                    TvSessionMemoryTrimmerConfig.RestartCondition condition =
                            (TvSessionMemoryTrimmerConfig.RestartCondition) config.restartConditions().get(levelName);
                    if (condition != null) {
                        SwitchCallable check = new SwitchCallable(2, condition, event);
                        // The condition check, SwitchCallable kind 2 with the condition and event,
                        // runs on the io scheduler only when restart is subscribed.
                        Observable checks = Observable.fromCallable(check).subscribeOn(Schedulers.io());
                        app.tvinput.DispatchAdapter filter = new app.tvinput.DispatchAdapter(5);
                        // DispatchAdapter kind 5 lets through only the check results it accepts,
                        // and analytics kind 16 maps each one to an event for this trim level.
                        Observable filtered = checks.filter(filter);
                        app.analytics3.SwitchFunction mapper = new app.analytics3.SwitchFunction(trimLevel, 16);
                        restart = filtered.map(mapper);
                    }
                    // concat subscribes to restart only after immediate completes, so a level that
                    // is both listed and has a passing condition gives the trim event first and
                    // the restart event second.
                    Observable actions = Observable.concat(immediate, restart);
                    TrimmerEventConsumer actionConsumer = new TrimmerEventConsumer(trimmer, 1);
                    Consumer emptyConsumer = Functions.emptyConsumer();
                    Action emptyAction = Functions.EMPTY_ACTION;
                    // Each action reaches TrimmerEventConsumer kind 1 before it goes on to any
                    // subscriber.
                    result = actions.doOnNext(actionConsumer);
                }
                return result;
            }
            // Kind 8 is an Observable converter: it runs the captured transformer on the upstream,
            // decodes the result into lines and hands them to DispatchingCallbacks kind 0.
            case 8: {
                ObservableTransformer transformer = (ObservableTransformer) instance;
                PlaylistSettingsBase source = (PlaylistSettingsBase) state;
                Observable transformed = ((Observable) arg).compose(transformer);
                // Lines are decoded with the charset the source reports.
                String charset = source.getPlaylistEncoding();
                Flowable lines = (Flowable) transformed.to(new ArchiveFunction(charset, 2));
                app.appcheck.DispatchingCallbacks converter = new app.appcheck.DispatchingCallbacks(0);
                // fromPublisher wraps the converted publisher, so the caller always gets a
                // Flowable.
                return Flowable.fromPublisher(converter.apply(lines));
            }
            // Kind 9 is a Flowable converter: it filters and maps items, then hands them on in
            // batches to MultiActionConsumer kind 11 with the resolver and logger.
            case 9: {
                ContentResolver resolver = (ContentResolver) instance;
                Logger logger = (Logger) state;
                Flowable items = (Flowable) arg;
                DispatchingCallback mapper = new DispatchingCallback(4);
                Flowable mapped = items.filter(mapper).map(new ProcessingFunction(12));
                ObjectHelper.verifyPositive(2000, "count");
                ObjectHelper.verifyPositive(2000, "skip");
                // buffer(2000) groups up to 2000 items per batch, so 4500 items give batches of
                // 2000, 2000 and 500, and observeOn moves batch handling onto computation threads.
                Flowable batches = mapped.buffer(2000).observeOn(Schedulers.computation());
                MultiActionConsumer batchConsumer = new MultiActionConsumer(11, resolver, logger);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                Flowable handled = batches.doOnNext(batchConsumer);
                // Only completion or error reaches the caller; the batches themselves are used up
                // by the doOnNext consumer.
                return handled.ignoreElements();
            }
            // Kind 10 opens a Uri through a UriStreamOpener built from the context and the remote
            // client, and ties the stream's lifetime to one Single.
            case 10: {
                Context context = (Context) instance;
                RemoteStreamOpener client = (RemoteStreamOpener) state;
                Uri uri = (Uri) arg;
                UriStreamOpener opener = new UriStreamOpener(context, client);
                StreamTask loader = new StreamTask(3, uri, opener);
                FunctionDispatcher resourceFactory = new FunctionDispatcher(0);
                FileCallable adapter = new FileCallable(loader, 2);
                CallbackRouter disposer = new CallbackRouter(18);
                // Not eager: the stream is closed after its reader has taken it, not before.
                return Single.using(adapter, resourceFactory, disposer, false);
            }
            // Kind 11 passes the sticky settings, the preview and the program list to
            // StickyPreviews.updateStickyPreviews and returns its result.
            case 11: {
                Preview channel = (Preview) instance;
                PreviewsConfig.Sticky sticky = (PreviewsConfig.Sticky) state;
                List programs = (List) arg;
                return StickyPreviews.updateStickyPreviews(sticky, channel, programs);
            }
            // Kind 12 reads a JTV program pair of streams into one sorted list without adjacent
            // duplicates for the captured sink.
            case 12: {
                EpgSettingsBase source = (EpgSettingsBase) instance;
                JtvEntryBase sink = (JtvEntryBase) state;
                Pair pair = (Pair) arg;
                InputStream first = (InputStream) pair.first;
                InputStream second = (InputStream) pair.second;
                // Both streams are decoded with the encoding reported by the source.
                String encoding = source.requireJtvEncodingValue();
                // generate takes its per-subscription state from SwitchingCallback kind 2 over
                // both streams and the encoding, and JtvProgramEmitter emits the program entries
                // from that state.
                Observable programs = Observable.generate(new SwitchingCallback(2, first, second, encoding), new JtvProgramEmitter());
                Comparator mapper = Comparator.comparingLong(ProgramEntry::getStartTimeMs);
                // toList keeps the whole schedule in memory, because it must be sorted as a whole
                // before the next steps.
                Observable shared = programs.toList().toObservable();
                Function mapperFunction = Functions.listSorter(mapper);
                // The list is sorted by start time in ascending order, so starts 300, 100, 200
                // come out as 100, 200, 300.
                Observable mapped = shared.map(mapperFunction);
                Function identity = Functions.identity();
                // The identity flatMapIterable turns the sorted list back into single entries for
                // the duplicate step.
                Observable grouped = mapped.flatMapIterable(identity);
                ResultMapper keySelector = new ResultMapper(22);
                BiPredicate equality = ObjectHelper.equalsPredicate();
                // distinctUntilChanged drops an entry only when its ResultMapper kind 22 key
                // equals that of the entry just before it, which sorting makes the adjacent one.
                Single collected = grouped.distinctUntilChanged(keySelector).compose(new app.appcheck.DispatchingCallbacks(5)).toList();
                app.analytics3.SwitchFunction consumer = new app.analytics3.SwitchFunction(sink, 23);
                // The final list goes to analytics kind 23, built with the sink, and its result
                // becomes the value of the Single.
                return collected.map(consumer);
            }
            // Kind 13 builds one channel's programs from XMLTV sources and keeps them ordered by
            // start time.
            case 13: {
                ProgramBuilder programFactory = (ProgramBuilder) instance;
                Logger logger = (Logger) state;
                XmlTvProgramsTask channelPrograms = (XmlTvProgramsTask) arg;
                long channelId = channelPrograms.channelId();
                long programsChannelId = channelPrograms.channelId();
                // The builder is sized for every source program; failures leave it with fewer
                // entries.
                ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(channelPrograms.programs().size());
                ProgramOverrides overrides = channelPrograms.overrides();
                ImmutableList<String> overrideIds = overrides.getLanguagesPriorities();
                // The same language filter, built from the override priorities, is passed to
                // buildProgram for every program of the channel.
                LanguagePriority overrideFilter = new LanguagePriority(0, overrideIds);
                ImmutableList<XmlTvProgram> sourcePrograms = channelPrograms.programs();
                int size = sourcePrograms.size();
                // Stays true while each program does not precede the one before it.
                boolean sorted = true;
                ProgramFlagBase previous = null;
                for (int i = 0; i < size; i++) {
                    XmlTvProgram sourceProgram = sourcePrograms.get(i);
                    try {
                        ProgramFlagBase program = programFactory.buildProgram(programsChannelId, sourceProgram, overrides, overrideFilter);
                        builder.add(program);
                        // Equal start values count as in order, so only a strict decrease marks
                        // the list unsorted. For starts 10, 20, 15 the third program clears the
                        // flag.
                        boolean inOrder = previous == null || ((Program) previous).getStartTimeUtcMillis() <= ((Program) program).getStartTimeUtcMillis();
                        previous = program;
                        sorted &= inOrder;
                    } catch (Exception e) {
                        // A failed program is logged and skipped without moving previous, so the
                        // next program's order is checked against the last program that was built.
                        logger.warn("Failed to create program for channel {} from {} with overrides {}.\n",
                                Long.valueOf(programsChannelId), sourceProgram, overrides, e);
                    }
                }
                ImmutableList programs = builder.build();
                AbstractCollection collection = programs;
                // Sorting happens only when some program came out of order. An already ordered
                // list is kept as built.
                if (!sorted) {
                    Comparator comparator = new Program.StartTimeComparator();
                    if (!(collection instanceof Collection)) {
                        Iterator iterator = collection.iterator();
                        ArrayList list = new ArrayList<>();
                        Iterators.addAll(list, iterator);
                        collection = list;
                    }
                    Object[] array = collection.toArray();
                    // checkNotNull throws NullPointerException on a null element before sorting.
                    for (Object element : array) { Preconditions.checkNotNull(element); }
                    // Arrays.sort on objects is stable, so programs with equal start times keep
                    // the order in which they were built.
                    Arrays.sort(array, comparator);
                    programs = ImmutableList.copyOf(array);
                    collection = programs;
                }
                ProgramOverrides resultOverrides = channelPrograms.overrides();
                // The result keeps the channel id and overrides of the input, with the built list,
                // sorted where needed.
                return new AutoValue_EpgProgramsTask(channelId, programs, resultOverrides);
            }
            // Kind 14 parses a stream into a Flowable whose resource is built by StateSupplier
            // kind 9 from the stream and parsed by RxStepMapper kind 5; MultiActionConsumer kind
            // 12, with the logger and target, releases it.
            case 14: {
                Logger logger = (Logger) instance;
                StreamDescriptor target = (StreamDescriptor) state;
                InputStream stream = (InputStream) arg;
                StateSupplier reader = new StateSupplier(stream, 9);
                RxStepMapper parser = new RxStepMapper(5);
                MultiActionConsumer consumer = new MultiActionConsumer(12, logger, target);
                return Flowable.using(reader, parser, consumer);
            }
            case 15:
                // Kind 15 hands the arg and the channel source to the matcher and returns its
                // result unchanged.
                return ((ChannelMatcher) instance).match(arg, (IndexedChannelMatcher.ChannelSource) state);
            // Kind 16 runs an automatic playlist update from the worker's dependencies and starts
            // sync work over the same update.
            case 16: {
                Context context = (Context) instance;
                Data inputData = (Data) state;
                PlaylistUpdateWorker.Dependencies request = (PlaylistUpdateWorker.Dependencies) arg;
                app.playlist.install.InstallationInfo playlist = request.getInstallationInfo();
                Uri uri = playlist.playlist();
                ImmutableList epgSources = playlist.epgResources();
                // Analytics.userAgent is passed as the director's update id, and UPDATE_AUTO marks
                // this as an automatic update.
                String updateId = Analytics.userAgent();
                InstallMode mode = InstallMode.UPDATE_AUTO;
                InstallationConfig installationConfig = request.getInstallationConfig();
                CatchupConfig catchupConfig = request.getCatchupConfig();
                app.playlist.PlaylistSettingsBase playlistSource = playlist.playlistSettings();
                LogosSettings logosSettings = playlist.logoSettings();
                // The tracker is created only when d3.a_2.a is set; otherwise null is passed.
                ApplinkContextMenu tracker = !BuildFlags.APPLINK_ENABLED ? null : new ApplinkContextMenu(context);
                // install runs on the io scheduler when first subscribed; nothing starts while
                // apply runs.
                Single update = new InstallingDirector(context, updateId, mode, installationConfig, catchupConfig, uri, playlistSource,
                        epgSources, logosSettings, tracker).install(null).subscribeOn(Schedulers.io());
                // The same wrapped update is both passed for reporting and returned, so both share
                // one instance.
                Single cached = update.cache();
                // Data.getString returns null for a missing key, so either analytics value may be
                // null here.
                String analyticsId = inputData.getString("analytics.id");
                String analyticsReason = inputData.getString("analytics.reason");
                // The sync receives the same cached update plus an AutoUpdate built from the two
                // analytics values, with any nulls passed as they are.
                SyncStarter.startSync(uri, (PlaylistSettings) playlist.playlistSettings(), epgSources, cached, new AutoUpdate(analyticsId, analyticsReason));
                return cached;
            }
            // Kind 17 downloads the Uri into the given file when the returned Single is
            // subscribed.
            case 17: {
                Context context = (Context) instance;
                Uri uri = (Uri) state;
                File file = (File) arg;
                // The two trailing nulls are the download task's extra arguments, left unset here.
                UriDownloadTask task = new UriDownloadTask(context, uri, file, null, null);
                Single created = Single.fromCallable(task);
                UriResultConsumer errorHandler = new UriResultConsumer(0, uri);
                // UriResultConsumer kind 0 sees each successful download result, and RxStepMapper
                // kind 12 then maps it to the returned value.
                Single handled = created.doOnSuccess(errorHandler);
                RxStepMapper mapper = new RxStepMapper(12);
                return handled.map(mapper);
            }
            // Kind 18 fetches and parses a playlist for the selector screen, tied to the
            // fragment's lifecycle.
            case 18: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) instance;
                Uri uri = (Uri) state;
                Context context = fragment.requireContext();
                // The reference is shared by the handler and the cleanup step, which lets the
                // cleanup reach whatever the handler stores.
                AtomicReference reference = new AtomicReference<>();
                Observable source = Observable.just(uri);
                UriResultConsumer uriConsumer = new UriResultConsumer(1, uri);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                // The Uri is logged by UriResultConsumer kind 1 on the subscribing thread, and the
                // fetch and decoding after observeOn run on io threads.
                Observable uris = source.doOnNext(uriConsumer).observeOn(Schedulers.io());
                OkHttpClient httpClient = Analytics.instance.component.getOkHttpClient();
                CacheControl clientConfig = PlaylistCachePolicy.DEFAULT_CACHE_POLICY;
                RemoteStreamOpener client = new RemoteStreamOpener(httpClient, clientConfig);
                // The fetched playlist is always decoded as UTF-8, whatever the source declares.
                Flowable lines = (Flowable) uris.compose(new app.appcheck.DispatchAdapter(1, context, client)).to(new ArchiveFunction("UTF-8", 2));
                // ProcessingFunction kind 16 collects the lines into a Single, and bindToLifecycle
                // ends it with the fragment's lifecycle.
                Single parsed = ((Single) lines.to(new ProcessingFunction(16))).compose(fragment.bindToLifecycle());
                PlaylistSelectorCallback handler = new PlaylistSelectorCallback(fragment, reference, context, uri);
                // subscribeOn on the main thread makes PlaylistSelectorCallback run there when the
                // Single is subscribed, before the fetch starts.
                Single handled = parsed.doOnSubscribe(handler).subscribeOn(AndroidSchedulers.mainThread());
                Scheduler scheduler = AndroidSchedulers.mainThread();
                Single observed = handled.observeOn(scheduler);
                // doFinally runs CleanupAction kind 3 after success, error or disposal, and
                // DispatchAdapter kind 2 then applies the screen's own handling for this Uri.
                CleanupAction cleanup = new CleanupAction(reference, 3);
                return observed.doFinally(cleanup).compose(new app.appcheck.DispatchAdapter(2, fragment, uri));
            }
            // Kind 19 gives the display name for a resource, using the storeContentCopy flag from
            // the adapter's config.
            case 19: {
                ResourceSelector adapter = (ResourceSelector) instance;
                Context context = (Context) state;
                String name = (String) arg;
                // The name gets the "copy of" wording only when the adapter's flag is set;
                // otherwise it is returned unchanged.
                return adapter.config.storeContentCopy()
                        ? context.getString(by.rennelor.soltedor.R.string.iptv_ui_resource_selector_copy_of, name)
                        : name;
            }
            // Kinds above 19 or below 0 end here, and so does any value without a case.
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }

    /**
     * As a converter ({@code observable.to(...)}, kind 8) the observable is handed to
     * {@link #apply(Object)}.
     */
    @Override
    public final Object apply(Observable upstream) {
        // Kind 8 is the case that treats the upstream as an Observable; IOException is declared by
        // apply but not by the converter interface, so wrapOrThrow rethrows it unchecked.
        try {
            return apply((Object) upstream);
        } catch (IOException e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }

    /**
     * As a converter ({@code flowable.to(...)}, kind 9) the flowable is handed to
     * {@link #apply(Object)}.
     */
    @Override
    public final Object apply(Flowable upstream) {
        // Kind 9 expects a Flowable here, and an IOException from apply is rethrown unchecked in
        // the same way as in the Observable overload.
        try {
            return apply((Object) upstream);
        } catch (IOException e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }
}
