package z2;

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

import bi.n_2;
import bi.t_2;
import bi.v_2;
import bi.w_2;
import bi.y;

import by.rennelor.bugreport.BugReporter;
import by.rennelor.epg.jtv.JtvProgramGenerator;
import by.rennelor.epg.xmltv.XmltvProgram;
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
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

import app.memory.i_2;

import io.grpc.CallOptions;

import app.core.s_2;

import app.tvinput.b1_2;
import app.tvinput.c1_2;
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

import mh.c0_2;
import mh.h_2;
import mh.u_2;

import org.slf4j.Logger;

import app.files.l_2;

import pe.l0_2;
import pe.o0_2;
import pe.x0_2;

import qh.j_2;

import sb.h1_2;
import sb.n0_2;

import sg.k_2;

import app.playlist.install.q_2;

import app.channel.g_2;

import wh.b0_2;
import wh.j0_2;
import wh.r_2;

import xh.e0_2;
import xh.g0_2;
import xh.i0_2;

import zh.a0_2;
import zh.b2_2;
import zh.o1_2;
import zh.p0_2;
import zh.p_2;
import zh.s0;
import zh.w0_2;
import zh.x_2;
import zh.y0;
import zh.z_2;

/**
 * Function that runs one of several operations, chosen by {@code kind}, on two captured values.
 */
public final class SwitchFunction implements j_2 {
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
                c0_2 attachmentSource = (c0_2) state;
                String reportId = (String) arg;
                // The source is limited to 10 seconds before it is combined with the attachments.
                y timedOut = reporter.b.b().o(10L, TimeUnit.SECONDS, mi.a_2.b);
                s2.c_2 mapper = new s2.c_2(reporter, 3);
                c0_2 zipped = c0_2.u(new v_2<>(timedOut, mapper), attachmentSource, new s_2(19));
                // Each combined result is handed to a kind-2 instance that carries the same report
                // id.
                SwitchFunction upload = new SwitchFunction(2, reporter, reportId);
                return new n_2<>(zipped, upload);
            }
            case 1: {
                BugReporter reporter = (BugReporter) instance;
                BugReportPayload payload = (BugReportPayload) state;
                String attachment = (String) arg;
                BugReporter.g.trace("Registering {} with attachment {}", payload, attachment);
                x1_2 registration = new x1_2(0, reporter, payload, attachment);
                return new vh.e_2(registration);
            }
            case 2: {
                BugReporter reporter = (BugReporter) instance;
                String reportId = (String) state;
                gl.a_2 pair = (gl.a_2) arg;
                // The pair holds the attachment name in a and its file in b.
                String name = (String) pair.a;
                File file = (File) pair.b;
                androidx.fragment.app.e_2 task = new androidx.fragment.app.e_2(reporter, reportId, name, file, 1);
                return new bi.b_2<>(task);
            }
            case 3:
                return b3.d.j((k_2) instance, state, (String) arg);
            case 4: {
                j4.n_2 updater = (j4.n_2) instance;
                u_2 source = (u_2) state;
                g0_2 timer = mh.n_2.o(updater.b.U().c().a, TimeUnit.MILLISECONDS, mi.a_2.b);
                x_2 next = new x_2<>(source);
                return new e0_2<>(timer, next);
            }
            case 5: {
                IptvTvInputService service = (IptvTvInputService) instance;
                u_2 events = (u_2) state;
                h4.e_2.a_2 mode = (h4.e_2.a_2) arg;
                int ordinal = mode.ordinal();
                u_2 result;
                // Ordinal 0 follows the event streams. Ordinals 1 and 2 force a fixed value: true
                // for FORCE_ENABLE and false for the other forced mode. Any other ordinal throws.
                if (ordinal != 0) {
                    if (ordinal != 1 && ordinal != 2) {
                        throw new IllegalArgumentException("Unknown force mode: " + mode);
                    }
                    boolean enable = mode.equals(h4.e_2.a_2.FORCE_ENABLE);
                    service.b.debug("Forcing recoding to {} due force mode: {}", Boolean.valueOf(enable), mode);
                    result = u_2.x(enable);
                } else {
                    l_2 firstFilter = new l_2(17);
                    zh.s_2 firstSource = new w0_2<>(events, firstFilter).n();
                    o firstConsumer = new o(service, 3);
                    sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
                    sh.a_2.h_2 emptyAction = sh.a_2.c;
                    zh.u_2 first = new zh.u_2<>(firstSource, firstConsumer, emptyConsumer, emptyAction, emptyAction);
                    l_2 secondFilter = new l_2(19);
                    zh.s_2 secondSource = new w0_2<>(events, secondFilter).n();
                    o secondConsumer = new o(service, 5);
                    zh.u_2 second = new zh.u_2<>(secondSource, secondConsumer, emptyConsumer, emptyAction, emptyAction);
                    d4.j_2 callable = new d4.j_2(1);
                    o1_2 thirdSource = new p_2(callable, 0).I(mi.a_2.c);
                    l_2 thirdMapper = new l_2(18);
                    w0_2 third = new w0_2<>(thirdSource, thirdMapper);
                    o thirdConsumer = new o(service, 4);
                    result = u_2.i(first,
                            u_2.i(second, new zh.u_2<>(third, thirdConsumer, emptyConsumer, emptyAction, emptyAction),
                                    new l3.e_2(18)),
                            new l3.e_2(17));
                }
                return result;
            }
            case 6: {
                c1_2 tuner = (c1_2) instance;
                Uri channelUri = (Uri) state;
                mh.n_2 tuneResult = (mh.n_2) arg;
                int timeoutSeconds = tuner.b.U().g();
                // The delay and the period are both the configured number of seconds, so a setting
                // of 15 spaces the ticks 15 s apart.
                long period = timeoutSeconds;
                u_2 ticks = u_2.w(period, period, TimeUnit.SECONDS, nh.b_2.a());
                // A tune result of type th.d is used through its own c() value; any other result
                // is wrapped first.
                y0 untilResult = ticks.K(tuneResult instanceof th.d ? ((th.d) tuneResult).c() : new i0_2<>(tuneResult))
                        .z(nh.b_2.a());
                b1_2 tickConsumer = new b1_2(tuner, channelUri, timeoutSeconds);
                sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
                sh.a_2.h_2 emptyAction = sh.a_2.c;
                zh.u_2 ticking = new zh.u_2<>(untilResult, tickConsumer, emptyConsumer, emptyAction, emptyAction);
                return new p0_2<>(ticking);
            }
            case 7: {
                TvSessionMemoryTrimmer trimmer = (TvSessionMemoryTrimmer) instance;
                AtomicReference configRef = (AtomicReference) state;
                i_2 event = (i_2) arg;
                TvSessionMemoryTrimmerConfig config = (TvSessionMemoryTrimmerConfig) configRef.get();
                u_2 result;
                // Without a loaded config every trim event is ignored and nothing is emitted.
                if (config == null) {
                    TvSessionMemoryTrimmer.h.warn("Unknown config. Ignore trim events.");
                    result = z_2.a;
                } else {
                    f6.j_2 trimLevel = event.a();
                    String levelName = trimLevel.toString();
                    u_2 restart = z_2.a;
                    // An immediate event is emitted only if the level's name is listed in the
                    // config. A restart is emitted only if the config holds a condition for that
                    // name. When neither applies, both parts stay empty.
                    u_2 immediate = config.c().contains(levelName) ? u_2.x(new EventImpl(1, trimLevel)) : restart;
                    TvSessionMemoryTrimmerConfig.RestartCondition condition =
                            (TvSessionMemoryTrimmerConfig.RestartCondition) config.b().get(levelName);
                    if (condition != null) {
                        q0_2 check = new q0_2(2, condition, event);
                        o1_2 checks = new zh.i0_2<>(check).I(mi.a_2.c);
                        j4.p0_2 filter = new j4.p0_2(5);
                        a0_2 filtered = new a0_2<>(checks, filter);
                        s2.c_2 mapper = new s2.c_2(trimLevel, 16);
                        restart = new w0_2<>(filtered, mapper);
                    }
                    u_2 actions = u_2.l(immediate, restart);
                    k1_2 actionConsumer = new k1_2(trimmer, 1);
                    sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
                    sh.a_2.h_2 emptyAction = sh.a_2.c;
                    result = new zh.u_2<>(actions, actionConsumer, emptyConsumer, emptyAction, emptyAction);
                }
                return result;
            }
            case 8: {
                mh.z_2 transformer = (mh.z_2) instance;
                h5.i_2 source = (h5.i_2) state;
                u_2 transformed = ((u_2) arg).k(transformer);
                // Lines are decoded with the charset the source reports.
                String charset = source.g();
                h_2 lines = (h_2) transformed.N(new w2.b_2(charset, 2));
                ae.c_2 converter = new ae.c_2(0);
                return h_2.q(converter.e(lines));
            }
            case 9: {
                ContentResolver resolver = (ContentResolver) instance;
                Logger logger = (Logger) state;
                h_2 items = (h_2) arg;
                v4.b_2 mapper = new v4.b_2(4);
                wh.i0_2 mapped = new r_2<>(items, mapper).t(new q_2(12));
                sh.b_2.c(2000, "count");
                sh.b_2.c(2000, "skip");
                j0_2 batches = new wh.c_2<>(mapped).u(mi.a_2.b);
                s2.c0_2 batchConsumer = new s2.c0_2(11, resolver, logger);
                sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
                sh.a_2.h_2 emptyAction = sh.a_2.c;
                wh.l_2 handled = new wh.l_2<>(batches, batchConsumer, emptyConsumer, emptyAction);
                return new b0_2<>(handled);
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
                return new bi.c0_2<>(adapter, resourceFactory, disposer);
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
                u_2 programs = u_2.u(new b2.o(2, first, second, encoding), new JtvProgramGenerator());
                i0.d mapper = new i0.d(1);
                u_2 shared = programs.P().s();
                sh.a_2.o mapperFunction = new sh.a_2.o<>(mapper);
                w0_2 mapped = new w0_2<>(shared, mapperFunction);
                sh.a_2.m_2 identity = sh.a_2.a;
                zh.g0_2 grouped = new zh.g0_2<>(mapped, identity);
                t2.a_2 keySelector = new t2.a_2(22);
                sh.b_2.a_2 equality = sh.b_2.a;
                b2_2 collected = new zh.s_2<>(grouped, keySelector, equality).k(new ae.c_2(5)).P();
                s2.c_2 consumer = new s2.c_2(sink, 23);
                return new bi.s_2<>(collected, consumer);
            }
            case 13: {
                k5.e_2 programFactory = (k5.e_2) instance;
                Logger logger = (Logger) state;
                n5.s_2 channelPrograms = (n5.s_2) arg;
                long channelId = channelPrograms.a();
                long programsChannelId = channelPrograms.a();
                // The builder is sized for every source program; failures leave it with fewer
                // entries.
                sb.z_2.a_2 builder = sb.z_2.x(channelPrograms.c().size());
                k5.d overrides = channelPrograms.b();
                sb.z_2<String> overrideIds = overrides.c();
                k5.c_2 overrideFilter = new k5.c_2(0, overrideIds);
                sb.z_2<XmltvProgram> sourcePrograms = channelPrograms.c();
                int size = sourcePrograms.size();
                // Stays true while each program does not precede the one before it.
                boolean sorted = true;
                f0_2 previous = null;
                for (int i = 0; i < size; i++) {
                    XmltvProgram sourceProgram = sourcePrograms.get(i);
                    try {
                        f0_2 program = programFactory.a(programsChannelId, sourceProgram, overrides, overrideFilter);
                        builder.c(program);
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
                h1_2 programs = builder.g();
                AbstractCollection collection = programs;
                // Sorting happens only when some program came out of order. An already ordered
                // list is kept as built.
                if (!sorted) {
                    a5.e0_2.b_2 comparator = new a5.e0_2.b_2();
                    if (!(collection instanceof Collection)) {
                        Iterator iterator = collection.iterator();
                        ArrayList list = new ArrayList<>();
                        n0_2.a(list, iterator);
                        collection = list;
                    }
                    Object[] array = collection.toArray();
                    bh.s_2.t(array.length, array);
                    Arrays.sort(array, comparator);
                    programs = sb.z_2.q(array.length, array);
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
                return new wh.h1_2<>(reader, parser, consumer);
            }
            case 15:
                return ((w4.e_2) instance).a(arg, (g_2.a_2) state);
            case 16: {
                Context context = (Context) instance;
                Data inputData = (Data) state;
                PlaylistUpdateWorker.UpdateRequest request = (PlaylistUpdateWorker.UpdateRequest) arg;
                u4.i_2 playlist = request.c();
                Uri uri = playlist.d();
                sb.z_2<c5.g_2<Uri>> epgSources = playlist.a();
                String updateId = e3.a_2.g();
                u4.l_2 mode = u4.l_2.UPDATE_AUTO;
                InstallationConfig installationConfig = request.b();
                CatchupConfig catchupConfig = request.a();
                h5.i_2 playlistSource = playlist.e();
                LogosSettings logosSettings = playlist.c();
                // The tracker is created only when d3.a_2.a is set; otherwise null is passed.
                i4.b_2 tracker = !d3.a_2.a ? null : new i4.b_2(context);
                w_2 update = new u4.o(context, updateId, mode, installationConfig, catchupConfig, uri, playlistSource,
                        epgSources, logosSettings, tracker).a(null).n(mi.a_2.c);
                // The same wrapped update is both passed for reporting and returned, so both share
                // one instance.
                bi.a_2 cached = new bi.a_2<>(update);
                // Data.getString returns null for a missing key, so either analytics value may be
                // null here.
                String analyticsId = inputData.getString("analytics.id");
                String analyticsReason = inputData.getString("analytics.reason");
                v4.c_2.a(uri, playlist.e(), epgSources, cached, new r2.s_2(analyticsId, analyticsReason));
                return cached;
            }
            case 17: {
                Context context = (Context) instance;
                Uri uri = (Uri) state;
                File file = (File) arg;
                s6.d task = new s6.d(context, uri, file, null, null);
                bi.c_2 created = new bi.c_2(task, 2);
                t5.a_2 errorHandler = new t5.a_2(0, uri);
                bi.m_2 handled = new bi.m_2<>(created, errorHandler);
                n5.u_2 mapper = new n5.u_2(12);
                return new bi.s_2<>(handled, mapper);
            }
            case 18: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) instance;
                Uri uri = (Uri) state;
                Context context = fragment.j0();
                // The reference is shared by the handler and the cleanup step, which lets the
                // cleanup reach whatever the handler stores.
                AtomicReference reference = new AtomicReference<>();
                s0 source = u_2.x(uri);
                t5.a_2 uriConsumer = new t5.a_2(1, uri);
                sh.a_2.i_2 emptyConsumer = sh.a_2.d_3;
                sh.a_2.h_2 emptyAction = sh.a_2.c;
                u_2 uris = new zh.u_2<>(source, uriConsumer, emptyConsumer, emptyAction, emptyAction).z(mi.a_2.c);
                sj.v_2 httpClient = e3.a_2.c.a.y();
                sj.e_2 clientConfig = h5.e_2.a;
                h6.f_2 client = new h6.f_2(httpClient, clientConfig);
                // The fetched playlist is always decoded as UTF-8, whatever the source declares.
                h_2 lines = (h_2) uris.k(new ae.l_2(1, context, client)).N(new w2.b_2("UTF-8", 2));
                c0_2 parsed = ((c0_2) lines.A(new q_2(16))).g(fragment.o());
                y5.g_2 handler = new y5.g_2(fragment, reference, context, uri);
                w_2 handled = new bi.l_2<>(parsed, handler).n(nh.b_2.a());
                mh.b0_2 scheduler = nh.b_2.a();
                t_2 observed = new t_2<>(handled, scheduler);
                u4.j_2 cleanup = new u4.j_2(reference, 3);
                return new bi.h_2<>(observed, cleanup).g(new ae.l_2(2, fragment, uri));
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
                gb.a_2.B0("Existing impressions: " + impressions.toString());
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
                gb.a_2.B0("New cleared impression list: " + cleared.toString());
                return storage.a.a(cleared).h(new pe.t_2(storage, cleared, 1));
            }
            case 22: {
                pe.d0_2 manager = (pe.d0_2) instance;
                mh.n_2 cachedCampaigns = (mh.n_2) state;
                dg.b_2 impressions = (dg.b_2) arg;
                mh.n_2 result;
                // With automatic data collection off, no fetch is made and a response with the
                // field set to 1 is returned. The same value is also used below as the fallback
                // when no fetch result arrives.
                if (!manager.n.a()) {
                    gb.a_2.G0("Automatic data collection is disabled, not attempting campaign fetch from service.");
                    GeneratedMessageLite.Builder builder = dg.e_2.P();
                    builder.copyOnWrite();
                    dg.e_2.L((dg.e_2) builder.instance, 1L);
                    result = mh.n_2.j((dg.e_2) builder.build());
                } else {
                    ae.c_2 filter = new ae.c_2(4);
                    xh.i_2 filtered = new xh.i_2<>(cachedCampaigns, filter);
                    // The fetch itself is the kind-23 branch, run with this manager and the
                    // current impressions.
                    SwitchFunction fetch = new SwitchFunction(23, manager, impressions);
                    xh.v_2 fetched = new xh.v_2<>(filtered, fetch);
                    GeneratedMessageLite.Builder builder = dg.e_2.P();
                    builder.copyOnWrite();
                    dg.e_2.L((dg.e_2) builder.instance, 1L);
                    xh.u_2 fallback = mh.n_2.j((dg.e_2) builder.build());
                    mh.n_2 campaigns = new xh.c0_2<>(fetched, fallback).i(new ae.c_2(28)).i(new pe.x_2(manager, 1));
                    pe.b_2 cache = manager.j;
                    mh.n_2 cachedStep = campaigns.i(new w8.k_2(cache, 11));
                    x0_2 tracker = manager.k;
                    result = cachedStep.i(new w8.k_2(tracker, 12)).h(new ae.c_2(29)).l(xh.h_2.a);
                }
                return result;
            }
            case 23: {
                pe.d0_2 manager = (pe.d0_2) instance;
                dg.b_2 impressions = (dg.b_2) state;
                pe.f0_2 installation = (pe.f0_2) arg;
                pe.c_2 client = manager.e;
                gb.a_2.G0("Fetching campaigns from service.");
                l0_2 providerInstaller = client.e;
                // A failure here is only printed; the fetch below still goes ahead.
                try {
                    mb.a_2.a(providerInstaller.a);
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                pe.q_2 stubHolder = client.a.get();
                GeneratedMessageLite.Builder request = dg.d.Q();
                jc.e_2 firebaseApp = client.b;
                firebaseApp.a();
                String projectNumber = firebaseApp.c.e;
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
                jc.e_2 optionsApp = client.b;
                optionsApp.a();
                String applicationId = optionsApp.c.b;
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
                gf.b_2.t(channel, "channel");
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
