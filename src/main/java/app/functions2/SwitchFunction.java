package app.functions2;

import app.tvcontent.d0_2;
import app.tvcontent.f0_2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.work.Data;


import by.rennelor.bugreport.BugReporter;
import by.rennelor.epg.jtv.JtvProgramGenerator;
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

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.squareup.moshi.JsonAdapter;

import app.memory.i_2;

import io.grpc.CallOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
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

import app.core.s_2;

import app.tvinput.TuneTimeoutHandler;
import app.tvinput.ChannelTuner;
import app.tvinput.k1_2;
import app.tvinput.o;
import app.tvinput.q0_2;
import app.tvinput.x1_2;

import java.io.File;
import java.io.InputStream;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.slf4j.Logger;

import app.files.l_2;

import pe.l0_2;
import pe.o0_2;
import pe.x0_2;




import app.playlist.install.q_2;

import app.channel.g_2;




/**
 * Function that runs one of several operations, chosen by {@code kind}, on two captured values.
 */
public final class SwitchFunction implements Function {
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
    public final Object state;

    public SwitchFunction(int kind, Object instance, Object state) {
        this.kind = kind;
        this.instance = instance;
        this.state = state;
    }

    /**
     * The argument's expected type also depends on kind.
     */
    @Override
    public final Object apply(final Object arg) {
        switch (kind) {
            case 0: {
                BugReporter reporter = (BugReporter) instance;
                Single attachmentSource = (Single) state;
                String reportId = (String) arg;
                // The source is limited to 10 seconds before it is combined with the attachments.
                Single timedOut = reporter.b.b().timeout(10L, TimeUnit.SECONDS, Schedulers.computation());
                app.analytics3.SwitchFunction mapper = new app.analytics3.SwitchFunction(reporter, 3);
                Single zipped = Single.zip(timedOut.onErrorResumeNext(mapper), attachmentSource, new s_2(19));
                // Each combined result is handed to a kind-2 instance that carries the same report
                // id.
                SwitchFunction upload = new SwitchFunction(2, reporter, reportId);
                return zipped.flatMap(upload);
            }
            case 1: {
                BugReporter reporter = (BugReporter) instance;
                BugReportPayload payload = (BugReportPayload) state;
                String attachment = (String) arg;
                BugReporter.g.trace("Registering {} with attachment {}", payload, attachment);
                x1_2 registration = new x1_2(0, reporter, payload, attachment);
                return Completable.create(registration);
            }
            case 2: {
                BugReporter reporter = (BugReporter) instance;
                String reportId = (String) state;
                kotlin.Pair pair = (kotlin.Pair) arg;
                // The pair holds the attachment name in a and its file in b.
                String name = (String) pair.getFirst();
                File file = (File) pair.getSecond();
                androidx.fragment.app.e_2 task = new androidx.fragment.app.e_2(reporter, reportId, name, file, 1);
                return Single.create(task);
            }
            case 3:
                return b3.d.j((JsonAdapter) instance, state, (String) arg);
            case 4: {
                j4.n_2 updater = (j4.n_2) instance;
                Observable source = (Observable) state;
                Maybe timer = Maybe.timer(updater.b.U().c().a, TimeUnit.MILLISECONDS, Schedulers.computation());
                Maybe next = source.firstElement();
                return timer.takeUntil(next);
            }
            case 5: {
                IptvTvInputService service = (IptvTvInputService) instance;
                Observable events = (Observable) state;
                h4.e_2.a_2 mode = (h4.e_2.a_2) arg;
                int ordinal = mode.ordinal();
                Observable result;
                // Ordinal 0 follows the event streams. Ordinals 1 and 2 force a fixed value: true
                // for FORCE_ENABLE and false for the other forced mode. Any other ordinal throws.
                if (ordinal != 0) {
                    if (ordinal != 1 && ordinal != 2) {
                        throw new IllegalArgumentException("Unknown force mode: " + mode);
                    }
                    boolean enable = mode.equals(h4.e_2.a_2.FORCE_ENABLE);
                    service.b.debug("Forcing recoding to {} due force mode: {}", Boolean.valueOf(enable), mode);
                    result = Observable.just(enable);
                } else {
                    l_2 firstFilter = new l_2(17);
                    Observable firstSource = events.map(firstFilter).distinctUntilChanged();
                    o firstConsumer = new o(service, 3);
                    Consumer emptyConsumer = Functions.emptyConsumer();
                    Action emptyAction = Functions.EMPTY_ACTION;
                    Observable first = firstSource.doOnNext(firstConsumer);
                    l_2 secondFilter = new l_2(19);
                    Observable secondSource = events.map(secondFilter).distinctUntilChanged();
                    o secondConsumer = new o(service, 5);
                    Observable second = secondSource.doOnNext(secondConsumer);
                    d4.j_2 callable = new d4.j_2(1);
                    Observable thirdSource = Observable.defer(callable).subscribeOn(Schedulers.io());
                    l_2 thirdMapper = new l_2(18);
                    Observable third = thirdSource.map(thirdMapper);
                    o thirdConsumer = new o(service, 4);
                    result = Observable.combineLatest(first,
                            Observable.combineLatest(second, third.doOnNext(thirdConsumer),
                                    new l3.e_2(18)),
                            new l3.e_2(17));
                }
                return result;
            }
            case 6: {
                ChannelTuner tuner = (ChannelTuner) instance;
                Uri channelUri = (Uri) state;
                Maybe tuneResult = (Maybe) arg;
                int timeoutSeconds = tuner.configs.getValue().getWarningSec();
                // The delay and the period are both the configured number of seconds, so a setting
                // of 15 spaces the ticks 15 s apart.
                long period = timeoutSeconds;
                Observable ticks = Observable.interval(period, period, TimeUnit.SECONDS, AndroidSchedulers.mainThread());
                // The ticks stop as soon as the tune result, seen as an observable, emits or
                // completes.
                Observable untilResult = ticks.takeUntil(tuneResult.toObservable())
                        .observeOn(AndroidSchedulers.mainThread());
                TuneTimeoutHandler tickConsumer = new TuneTimeoutHandler(tuner, channelUri, timeoutSeconds);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                Observable ticking = untilResult.doOnNext(tickConsumer);
                return ticking.ignoreElements();
            }
            case 7: {
                TvSessionMemoryTrimmer trimmer = (TvSessionMemoryTrimmer) instance;
                AtomicReference configRef = (AtomicReference) state;
                i_2 event = (i_2) arg;
                TvSessionMemoryTrimmerConfig config = (TvSessionMemoryTrimmerConfig) configRef.get();
                Observable result;
                // Without a loaded config every trim event is ignored and nothing is emitted.
                if (config == null) {
                    TvSessionMemoryTrimmer.h.warn("Unknown config. Ignore trim events.");
                    result = Observable.empty();
                } else {
                    f6.j_2 trimLevel = event.a();
                    String levelName = trimLevel.toString();
                    Observable restart = Observable.empty();
                    // An immediate event is emitted only if the level's name is listed in the
                    // config. A restart is emitted only if the config holds a condition for that
                    // name. When neither applies, both parts stay empty.
                    Observable immediate = config.c().contains(levelName) ? Observable.just(new EventImpl(1, trimLevel)) : restart;
                    TvSessionMemoryTrimmerConfig.RestartCondition condition =
                            (TvSessionMemoryTrimmerConfig.RestartCondition) config.b().get(levelName);
                    if (condition != null) {
                        q0_2 check = new q0_2(2, condition, event);
                        Observable checks = Observable.fromCallable(check).subscribeOn(Schedulers.io());
                        j4.p0_2 filter = new j4.p0_2(5);
                        Observable filtered = checks.filter(filter);
                        app.analytics3.SwitchFunction mapper = new app.analytics3.SwitchFunction(trimLevel, 16);
                        restart = filtered.map(mapper);
                    }
                    Observable actions = Observable.concat(immediate, restart);
                    k1_2 actionConsumer = new k1_2(trimmer, 1);
                    Consumer emptyConsumer = Functions.emptyConsumer();
                    Action emptyAction = Functions.EMPTY_ACTION;
                    result = actions.doOnNext(actionConsumer);
                }
                return result;
            }
            case 8: {
                ObservableTransformer transformer = (ObservableTransformer) instance;
                h5.i_2 source = (h5.i_2) state;
                Observable transformed = ((Observable) arg).compose(transformer);
                // Lines are decoded with the charset the source reports.
                String charset = source.g();
                Flowable lines = (Flowable) transformed.to(new w2.b_2(charset, 2));
                app.appcheck.DispatchingCallbacks converter = new app.appcheck.DispatchingCallbacks(0);
                return Flowable.fromPublisher(converter.apply(lines));
            }
            case 9: {
                ContentResolver resolver = (ContentResolver) instance;
                Logger logger = (Logger) state;
                Flowable items = (Flowable) arg;
                v4.b_2 mapper = new v4.b_2(4);
                Flowable mapped = items.filter(mapper).map(new q_2(12));
                ObjectHelper.verifyPositive(2000, "count");
                ObjectHelper.verifyPositive(2000, "skip");
                Flowable batches = mapped.buffer(2000).observeOn(Schedulers.computation());
                s2.c0_2 batchConsumer = new s2.c0_2(11, resolver, logger);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                Flowable handled = batches.doOnNext(batchConsumer);
                return handled.ignoreElements();
            }
            case 10: {
                Context context = (Context) instance;
                h6.f_2 client = (h6.f_2) state;
                Uri uri = (Uri) arg;
                p3.b_2 opener = new p3.b_2(context, client);
                k.l_2 loader = new k.l_2(3, uri, opener);
                l_2 resourceFactory = new l_2(0);
                p3.e_2 adapter = new p3.e_2(loader, 2);
                s_2 disposer = new s_2(18);
                return Single.using(adapter, resourceFactory, disposer);
            }
            case 11: {
                d0_2 channel = (d0_2) instance;
                PreviewsConfig.Sticky sticky = (PreviewsConfig.Sticky) state;
                List programs = (List) arg;
                return i5.n_2.c(sticky, channel, programs);
            }
            case 12: {
                c5.h_2 source = (c5.h_2) instance;
                n5.k_2 sink = (n5.k_2) state;
                Pair pair = (Pair) arg;
                InputStream first = (InputStream) pair.first;
                InputStream second = (InputStream) pair.second;
                // Both streams are decoded with the encoding reported by the source.
                String encoding = source.h();
                Observable programs = Observable.generate(new b2.o(2, first, second, encoding), new JtvProgramGenerator());
                i0.d mapper = new i0.d(1);
                Observable shared = programs.toList().toObservable();
                Function mapperFunction = Functions.listSorter(mapper);
                Observable mapped = shared.map(mapperFunction);
                Function identity = Functions.identity();
                Observable grouped = mapped.flatMapIterable(identity);
                t2.a_2 keySelector = new t2.a_2(22);
                BiPredicate equality = ObjectHelper.equalsPredicate();
                Single collected = grouped.distinctUntilChanged(keySelector).compose(new app.appcheck.DispatchingCallbacks(5)).toList();
                app.analytics3.SwitchFunction consumer = new app.analytics3.SwitchFunction(sink, 23);
                return collected.map(consumer);
            }
            case 13: {
                k5.e_2 programFactory = (k5.e_2) instance;
                Logger logger = (Logger) state;
                n5.s_2 channelPrograms = (n5.s_2) arg;
                long channelId = channelPrograms.a();
                long programsChannelId = channelPrograms.a();
                // The builder is sized for every source program; failures leave it with fewer
                // entries.
                ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(channelPrograms.c().size());
                k5.d overrides = channelPrograms.b();
                ImmutableList<String> overrideIds = overrides.c();
                k5.c_2 overrideFilter = new k5.c_2(0, overrideIds);
                ImmutableList<XmlTvProgram> sourcePrograms = channelPrograms.c();
                int size = sourcePrograms.size();
                // Stays true while each program does not precede the one before it.
                boolean sorted = true;
                f0_2 previous = null;
                for (int i = 0; i < size; i++) {
                    XmlTvProgram sourceProgram = sourcePrograms.get(i);
                    try {
                        f0_2 program = programFactory.a(programsChannelId, sourceProgram, overrides, overrideFilter);
                        builder.add(program);
                        // Equal start values count as in order, so only a strict decrease marks
                        // the list unsorted. For starts 10, 20, 15 the third program clears the
                        // flag.
                        boolean inOrder = previous == null || ((a5.l_2) previous).h <= ((a5.l_2) program).h;
                        previous = program;
                        sorted &= inOrder;
                    } catch (Exception e) {
                        logger.warn("Failed to create program for channel {} from {} with overrides {}.\n",
                                Long.valueOf(programsChannelId), sourceProgram, overrides, e);
                    }
                }
                ImmutableList programs = builder.build();
                AbstractCollection collection = programs;
                // Sorting happens only when some program came out of order. An already ordered
                // list is kept as built.
                if (!sorted) {
                    a5.e0_2.b_2 comparator = new a5.e0_2.b_2();
                    if (!(collection instanceof Collection)) {
                        Iterator iterator = collection.iterator();
                        ArrayList list = new ArrayList<>();
                        Iterators.addAll(list, iterator);
                        collection = list;
                    }
                    Object[] array = collection.toArray();
                    for (Object element : array) { Preconditions.checkNotNull(element); }
                    Arrays.sort(array, comparator);
                    programs = ImmutableList.copyOf(array);
                    collection = programs;
                }
                k5.d resultOverrides = channelPrograms.b();
                return new n5.d(channelId, programs, resultOverrides);
            }
            case 14: {
                Logger logger = (Logger) instance;
                p3.d target = (p3.d) state;
                InputStream stream = (InputStream) arg;
                k2.f_2 reader = new k2.f_2(stream, 9);
                n5.u_2 parser = new n5.u_2(5);
                s2.c0_2 consumer = new s2.c0_2(12, logger, target);
                return Flowable.using(reader, parser, consumer);
            }
            case 15:
                return ((w4.e_2) instance).a(arg, (g_2.a_2) state);
            case 16: {
                Context context = (Context) instance;
                Data inputData = (Data) state;
                PlaylistUpdateWorker.Dependencies request = (PlaylistUpdateWorker.Dependencies) arg;
                app.playlist.install.InstallationInfo playlist = request.getInstallationInfo();
                Uri uri = playlist.playlist();
                ImmutableList<epg.EpgResource<Uri>> epgSources = playlist.epgResources();
                String updateId = e3.a_2.g();
                u4.l_2 mode = u4.l_2.UPDATE_AUTO;
                InstallationConfig installationConfig = request.getInstallationConfig();
                CatchupConfig catchupConfig = request.getCatchupConfig();
                app.playlist.PlaylistSettingsBase playlistSource = playlist.playlistSettings();
                LogosSettings logosSettings = playlist.logoSettings();
                // The tracker is created only when d3.a_2.a is set; otherwise null is passed.
                i4.b_2 tracker = !d3.a_2.a ? null : new i4.b_2(context);
                Single update = new u4.o(context, updateId, mode, installationConfig, catchupConfig, uri, playlistSource,
                        epgSources, logosSettings, tracker).a(null).subscribeOn(Schedulers.io());
                // The same wrapped update is both passed for reporting and returned, so both share
                // one instance.
                Single cached = update.cache();
                // Data.getString returns null for a missing key, so either analytics value may be
                // null here.
                String analyticsId = inputData.getString("analytics.id");
                String analyticsReason = inputData.getString("analytics.reason");
                v4.c_2.a(uri, playlist.playlistSettings(), epgSources, cached, new r2.s_2(analyticsId, analyticsReason));
                return cached;
            }
            case 17: {
                Context context = (Context) instance;
                Uri uri = (Uri) state;
                File file = (File) arg;
                s6.d task = new s6.d(context, uri, file, null, null);
                Single created = Single.fromCallable(task);
                t5.a_2 errorHandler = new t5.a_2(0, uri);
                Single handled = created.doOnSuccess(errorHandler);
                n5.u_2 mapper = new n5.u_2(12);
                return handled.map(mapper);
            }
            case 18: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) instance;
                Uri uri = (Uri) state;
                Context context = fragment.j0();
                // The reference is shared by the handler and the cleanup step, which lets the
                // cleanup reach whatever the handler stores.
                AtomicReference reference = new AtomicReference<>();
                Observable source = Observable.just(uri);
                t5.a_2 uriConsumer = new t5.a_2(1, uri);
                Consumer emptyConsumer = Functions.emptyConsumer();
                Action emptyAction = Functions.EMPTY_ACTION;
                Observable uris = source.doOnNext(uriConsumer).observeOn(Schedulers.io());
                OkHttpClient httpClient = e3.a_2.c.a.y();
                CacheControl clientConfig = h5.e_2.a;
                h6.f_2 client = new h6.f_2(httpClient, clientConfig);
                // The fetched playlist is always decoded as UTF-8, whatever the source declares.
                Flowable lines = (Flowable) uris.compose(new ae.l_2(1, context, client)).to(new w2.b_2("UTF-8", 2));
                Single parsed = ((Single) lines.to(new q_2(16))).compose(fragment.o());
                y5.g_2 handler = new y5.g_2(fragment, reference, context, uri);
                Single handled = parsed.doOnSubscribe(handler).subscribeOn(AndroidSchedulers.mainThread());
                Scheduler scheduler = AndroidSchedulers.mainThread();
                Single observed = handled.observeOn(scheduler);
                u4.j_2 cleanup = new u4.j_2(reference, 3);
                return observed.doFinally(cleanup).compose(new ae.l_2(2, fragment, uri));
            }
            case 19: {
                a6.b_2 adapter = (a6.b_2) instance;
                Context context = (Context) state;
                String name = (String) arg;
                // The name gets the "copy of" wording only when the adapter's flag is set;
                // otherwise it is returned unchanged.
                return adapter.h.c()
                        ? context.getString(by.rennelor.soltedor.R.string.iptv_ui_resource_selector_copy_of, name)
                        : name;
            }
            case 20: {
                pe.u_2 storage = (pe.u_2) instance;
                dg.a_2 impression = (dg.a_2) state;
                dg.b_2 impressions = (dg.b_2) arg;
                GeneratedMessageLite.Builder builder = dg.b_2.P(impressions);
                builder.copyOnWrite();
                // The new impression is added to a copy of the stored list. The copy is written
                // first, and storage is updated afterwards with that same copy.
                dg.b_2.L(impression, (dg.b_2) builder.instance);
                dg.b_2 updated = (dg.b_2) builder.build();
                return storage.a.a(updated).h(new pe.t_2(storage, updated, 0));
            }
            case 21: {
                pe.u_2 storage = (pe.u_2) instance;
                HashSet campaignIds = (HashSet) state;
                dg.b_2 impressions = (dg.b_2) arg;
                checks.Assertions.logDebug("Existing impressions: " + impressions.toString());
                GeneratedMessageLite.Builder builder = dg.b_2.O();
                // Impressions whose campaign id is in the given set are dropped and the rest are
                // kept. An empty set keeps every impression.
                for (dg.a_2 impression : (Internal.ProtobufList<dg.a_2>) impressions.M()) {
                    if (!campaignIds.contains(impression.N())) {
                        builder.copyOnWrite();
                        dg.b_2.L(impression, (dg.b_2) builder.instance);
                    }
                }
                dg.b_2 cleared = (dg.b_2) builder.build();
                checks.Assertions.logDebug("New cleared impression list: " + cleared.toString());
                return storage.a.a(cleared).h(new pe.t_2(storage, cleared, 1));
            }
            case 22: {
                pe.d0_2 manager = (pe.d0_2) instance;
                Maybe cachedCampaigns = (Maybe) state;
                dg.b_2 impressions = (dg.b_2) arg;
                Maybe result;
                // With automatic data collection off, no fetch is made and a response with the
                // field set to 1 is returned. The same value is also used below as the fallback
                // when no fetch result arrives.
                if (!manager.n.a()) {
                    checks.Assertions.logInfo("Automatic data collection is disabled, not attempting campaign fetch from service.");
                    GeneratedMessageLite.Builder builder = dg.e_2.P();
                    builder.copyOnWrite();
                    dg.e_2.L((dg.e_2) builder.instance, 1L);
                    result = Maybe.just((dg.e_2) builder.build());
                } else {
                    ae.c_2 filter = new ae.c_2(4);
                    Maybe filtered = cachedCampaigns.filter(filter);
                    // The fetch itself is the kind-23 branch, run with this manager and the
                    // current impressions.
                    SwitchFunction fetch = new SwitchFunction(23, manager, impressions);
                    Maybe fetched = filtered.map(fetch);
                    GeneratedMessageLite.Builder builder = dg.e_2.P();
                    builder.copyOnWrite();
                    dg.e_2.L((dg.e_2) builder.instance, 1L);
                    Maybe fallback = Maybe.just((dg.e_2) builder.build());
                    Maybe campaigns = fetched.switchIfEmpty(fallback).doOnSuccess(new ae.c_2(28)).doOnSuccess(new pe.x_2(manager, 1));
                    pe.b_2 cache = manager.j;
                    Maybe cachedStep = campaigns.doOnSuccess(new w8.k_2(cache, 11));
                    x0_2 tracker = manager.k;
                    result = cachedStep.doOnSuccess(new w8.k_2(tracker, 12)).doOnError(new ae.c_2(29)).onErrorResumeWith(Maybe.empty());
                }
                return result;
            }
            case 23: {
                pe.d0_2 manager = (pe.d0_2) instance;
                dg.b_2 impressions = (dg.b_2) state;
                pe.f0_2 installation = (pe.f0_2) arg;
                pe.c_2 client = manager.e;
                checks.Assertions.logInfo("Fetching campaigns from service.");
                l0_2 providerInstaller = client.e;
                // A failure here is only printed; the fetch below still goes ahead.
                try {
                    ProviderInstaller.installIfNeeded(providerInstaller.a);
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                pe.q_2 stubHolder = client.a.get();
                GeneratedMessageLite.Builder request = dg.d.Q();
                FirebaseApp firebaseApp = client.b;
                firebaseApp.getOptions();
                String projectNumber = firebaseApp.getOptions().getGcmSenderId();
                request.copyOnWrite();
                dg.d.L((dg.d) request.instance, projectNumber);
                Internal.ProtobufList alreadySeen = impressions.M();
                request.copyOnWrite();
                dg.d.M((dg.d) request.instance, alreadySeen);
                GeneratedMessageLite.Builder clientInfo = ic.a_2.P();
                String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                clientInfo.copyOnWrite();
                ic.a_2.N((ic.a_2) clientInfo.instance, sdkVersion);
                String locale = Locale.getDefault().toString();
                clientInfo.copyOnWrite();
                ic.a_2.O((ic.a_2) clientInfo.instance, locale);
                String timeZoneId = TimeZone.getDefault().getID();
                clientInfo.copyOnWrite();
                ic.a_2.M((ic.a_2) clientInfo.instance, timeZoneId);
                Context context = client.c;
                String versionName;
                try {
                    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("FIAM.Headless", "Error finding versionName : " + e.getMessage());
                    versionName = null;
                }
                // The version name is set only when one was found and is not empty; a missing
                // package leaves it unset instead of failing the request.
                if (!TextUtils.isEmpty(versionName)) {
                    clientInfo.copyOnWrite();
                    ic.a_2.L((ic.a_2) clientInfo.instance, versionName);
                }
                ic.a_2 builtClientInfo = (ic.a_2) clientInfo.build();
                request.copyOnWrite();
                dg.d.N((dg.d) request.instance, builtClientInfo);
                GeneratedMessageLite.Builder requesterInfo = dg.c_2.O();
                FirebaseApp optionsApp = client.b;
                optionsApp.getOptions();
                String applicationId = optionsApp.getOptions().getApplicationId();
                requesterInfo.copyOnWrite();
                dg.c_2.L((dg.c_2) requesterInfo.instance, applicationId);
                String installationId = installation.a();
                requesterInfo.copyOnWrite();
                dg.c_2.M((dg.c_2) requesterInfo.instance, installationId);
                String installationToken = installation.b().a();
                requesterInfo.copyOnWrite();
                dg.c_2.N((dg.c_2) requesterInfo.instance, installationToken);
                dg.c_2 builtRequesterInfo = (dg.c_2) requesterInfo.build();
                request.copyOnWrite();
                dg.d.O((dg.d) request.instance, builtRequesterInfo);
                dg.d fetchRequest = (dg.d) request.build();

                // Blocking unary call with a 30 second deadline.
                jh.b_2 stub = stubHolder.a;
                TimeUnit unit = TimeUnit.MILLISECONDS;
                CallOptions stubOptions = stub.b;
                if (unit == null) {
                    throw new NullPointerException("units");
                }
                // The deadline is 30,000 ms, which is 30,000,000,000 ns.
                long timeoutNanos = unit.toNanos(30000L);
                bh.n_2 deadline = new bh.n_2(timeoutNanos);
                CallOptions.Builder deadlineBuilder = CallOptions.toBuilder(stubOptions);
                deadlineBuilder.deadline = deadline;
                CallOptions options = new CallOptions(deadlineBuilder);
                bh.b_2 channel = stub.a;
                Preconditions.checkNotNull(channel, "channel");
                bh.e0_2 method = dg.f_2.a;
                // The method descriptor is built lazily and only once. It is read again under the
                // class lock so two threads racing here cannot each build and publish their own.
                if (method == null) {
                    synchronized (dg.f_2.class) {
                        method = dg.f_2.a;
                        if (method == null) {
                            bh.e0_2.b_2 methodType = bh.e0_2.b_2.UNARY;
                            String fullMethodName = bh.e0_2.a(
                                    "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                    "FetchEligibleCampaigns");
                            dg.d requestDefault = dg.d.P();
                            ih.b_2.a_2 requestMarshaller = new ih.b_2.a_2<>(requestDefault);
                            dg.e_2 responseDefault = dg.e_2.M();
                            ih.b_2.a_2 responseMarshaller = new ih.b_2.a_2<>(responseDefault);
                            method = dg.f_2.a = new bh.e0_2<>(methodType, fullMethodName, requestMarshaller,
                                    responseMarshaller, true);
                        }
                    }
                }
                jh.c_2.d executor = new jh.c_2.d();
                jh.c_2.c_3 stubType = jh.c_2.c_3.BLOCKING;
                CallOptions.Builder executorBuilder = CallOptions.toBuilder(options.withOption(jh.c_2.c, stubType));
                executorBuilder.executor = executor;
                bh.d call = channel.b(method, new CallOptions(executorBuilder));
                // Restores the thread's interrupt flag once the call is done.
                boolean interrupted = false;
                Object response;
                try {
                    jh.c_2.a_2 future = jh.c_2.b(call, fetchRequest);
                    // An interrupt does not end this loop: it cancels the call and records the
                    // flag, and the loop keeps waiting until the future is done.
                    while (!future.isDone()) {
                        try {
                            executor.a();
                        } catch (InterruptedException e) {
                            interrupted = true;
                            call.a("Thread interrupted", e);
                        }
                    }
                    executor.shutdown();
                    response = jh.c_2.c(future);
                } catch (RuntimeException e) {
                    jh.c_2.a(call, e);
                    throw null;
                } catch (Error e) {
                    jh.c_2.a(call, e);
                    throw null;
                } finally {
                    // Runs on every exit path, so the caller still sees the interrupt even when
                    // the call ends with an exception.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
                dg.e_2 campaigns = (dg.e_2) response;
                se.a_2 clock = client.d;
                // The server's expiration is kept only if it falls between one minute and three
                // days from now; otherwise it is replaced by now plus one day. With the clock at
                // 0, an expiration of 30,000 ms (under the 60,000 ms floor) or 300,000,000 ms
                // (over the 259,200,000 ms ceiling) becomes 86,400,000 ms.
                if (campaigns.N() >= TimeUnit.MINUTES.toMillis(1L) + clock.a()) {
                    if (campaigns.N() <= TimeUnit.DAYS.toMillis(3L) + clock.a()) {
                        return campaigns;
                    }
                }
                GeneratedMessageLite.Builder campaignsBuilder = (dg.e_2.a_2) campaigns.J();
                long expiration = TimeUnit.DAYS.toMillis(1L) + clock.a();
                campaignsBuilder.copyOnWrite();
                dg.e_2.L((dg.e_2) campaignsBuilder.instance, expiration);
                campaigns = (dg.e_2) campaignsBuilder.build();
                return campaigns;
            }
            default: {
                o0_2 counters = (o0_2) instance;
                te.m_2 message = (te.m_2) state;
                pe.n0_2 counter = (pe.n0_2) arg;
                GeneratedMessageLite.Builder counterBuilder = pe.n0_2.S(counter);
                counterBuilder.copyOnWrite();
                pe.n0_2.M((pe.n0_2) counterBuilder.instance);
                // The stored count goes up by one, for example from 4 to 5. Only the entry under
                // this message's key is replaced; all other entries are carried over from the
                // existing counters.
                long count = counter.Q() + 1L;
                counterBuilder.copyOnWrite();
                pe.n0_2.L((pe.n0_2) counterBuilder.instance, count);
                pe.n0_2 updated = (pe.n0_2) counterBuilder.build();
                GeneratedMessageLite.Builder countersBuilder = o0_2.O(counters);
                String key = message.b();
                countersBuilder.copyOnWrite();
                o0_2.L((o0_2) countersBuilder.instance).put(key, updated);
                return (o0_2) countersBuilder.build();
            }
        }
    }
}
