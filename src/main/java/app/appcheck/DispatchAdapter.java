package app.appcheck;

import app.mapping.RecordMapper;
import app.mapping.UriPutResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;
import app.tvcontent.o0_2;
import app.functions2.SwitchFunction;
import app.tracing.TraceStarter;
import app.tracing.Traces;
import perf.PerfTracer.PerfTrace;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.BundleCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m0_2;


import by.rennelor.analytics.TrackedGuidedStepFragment;
import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.BillingResult;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FunctionsRegistrar;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigServerException;
import com.trello.rxlifecycle4.android.RxLifecycleAndroid;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import app.tvinput.e0_2;
import app.tvinput.p0_2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.MaybeEmitter;
import io.reactivex.rxjava3.core.MaybeOnSubscribe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;
import io.reactivex.rxjava3.parallel.ParallelFlowable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

import org.buffer.android.reactiveplaybilling.model.BillingOperationException;
import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;
import org.reactivestreams.Publisher;

import pe.g0_2;

import app.analytics3.c0_2;


import app.playlist.install.a0_2;
import app.playlist.install.u_2;


import ud.z0_2;



/**
 * Holds two captured values and routes every callback to the code selected by {@code kind}.
 */
public final class DispatchAdapter implements
        ComponentFactory,
        CancellationSignal.OnCancelListener,
        BiConsumer, ObservableOnSubscribe, CompletableOnSubscribe, Predicate, ActivityResultCallback, SingleOnSubscribe, l6.d, Continuation, RecordMapper,
        SynchronizationGuard.CriticalSection, com.google.firebase.firestore.util.Supplier, com.google.firebase.firestore.util.Function, FirebaseInAppMessagingDisplay, MaybeOnSubscribe, SingleTransformer, ObservableTransformer, FlowableTransformer,
        ue.a_2.a_3 {

    /**
     * Selects the branch in the methods that switch on it. Methods without a switch ignore it and
     * always use their single behaviour.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * first and second are cast to types fixed by the method called and by kind. A mismatched pair
     * fails with ClassCastException only when that method runs.
     */
    public DispatchAdapter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void subscribe(SingleEmitter callback) {
        OkHttpClient client = (OkHttpClient) first;
        Request request = (Request) second;

        Call call = client.newCall(request);
        s3.i_2 cancellable = new s3.i_2(call, 2);
        // The callback receives a handle to cancel the call before it is enqueued, so disposal
        // during the request can reach it.
        callback.setCancellable(cancellable);
        FirebasePerfOkHttpClient.enqueue(call, new r4.e_2(callback));
    }

    @Override
    public Publisher apply(Flowable callback) {
        switch (kind) {
            case 0: {
                a0_2 pcRunner = (a0_2) first;
                f5.c_2 tvSettings = (f5.c_2) second;

                Flowable flow = callback
                        .compose(new c_2(2))
                        .compose(new u4.r_2(pcRunner, true, tvSettings))
                        .compose(new c_2(1))
                        .map(new u4.q_2(1));

                return flow.doOnError(
                        new u_2(pcRunner, 8));
            }
            case 1: {
                Scheduler scheduler = (Scheduler) first;
                Function tsDownloadMapper = (Function) second;
                ParallelFlowable dlRequestFlow = callback.parallel();
                int prefetch = Flowable.bufferSize();
                // The scheduler is checked before the mapper, and the prefetch is validated for
                // each stage that uses it.
                if (scheduler == null) {
                    throw new NullPointerException("scheduler");
                }
                ObjectHelper.verifyPositive(prefetch, "prefetch");
                ParallelFlowable runOnScheduler = dlRequestFlow.runOn(scheduler, prefetch);
                if (tsDownloadMapper == null) {
                    throw new NullPointerException("mapper");
                }
                ParallelFlowable mapped = runOnScheduler.map(tsDownloadMapper);
                ObjectHelper.verifyPositive(prefetch, "prefetch");
                return mapped.sequential(prefetch);
            }
            case 2: {
                k5.e_2 clock = (k5.e_2) first;
                Logger logger = (Logger) second;
                return callback.map(new SwitchFunction(13, clock, logger));
            }
            default: {
                w4.e_2 fb = (w4.e_2) first;
                w4.g_2.a_2 pl = (w4.g_2.a_2) second;
                SwitchFunction mapper = new SwitchFunction(15, fb, pl);
                // Prefetch is fixed at 2 for this mapping.
                ObjectHelper.verifyPositive(2, "prefetch");
                return callback.flatMapIterable(mapper, 2);
            }
        }
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        switch (kind) {
            case 0: {
                PerfTrace tracker = (PerfTrace) first;
                Traces.TraceSingleObserver listener = (Traces.TraceSingleObserver) second;
                TraceStarter onSubscribe = new TraceStarter(tracker, 2);
                Action emptyAction = Functions.EMPTY_ACTION;
                Observable withSubscribe = upstream.doOnLifecycle(onSubscribe, emptyAction);
                // A null listener fails here, after the subscribe stage is built but before any
                // notification hook uses it.
                if (listener == null) {
                    throw new NullPointerException("onNotification is null");
                }
                Consumer onNext = Functions.notificationOnNext(listener);
                Consumer onError = Functions.notificationOnError(listener);
                Action onComplete = Functions.notificationOnComplete(listener);
                Observable withNotifications = withSubscribe.doOnNext(onNext).doOnError(onError).doOnComplete(onComplete);
                return withNotifications.doFinally(listener);
            }
            default: {
                Context context = (Context) first;
                h6.f_2 settings = (h6.f_2) second;
                return upstream.flatMapSingle(new SwitchFunction(10, context, settings));
            }
        }
    }

    @Override
    public SingleSource apply(Single single) {
        switch (kind) {
            case 0: {
                PerfTrace tracker = (PerfTrace) first;
                Traces.TraceSingleObserver listener = (Traces.TraceSingleObserver) second;
                TraceStarter onSubscribe = new TraceStarter(tracker, 1);
                Single withSubscribe = single.doOnSubscribe(onSubscribe).doOnEvent(listener);
                return withSubscribe.doFinally(listener);
            }
            case 1: {
                v4.c_2.a_2 settings = (v4.c_2.a_2) first;
                List list = (List) second;
                Single step1 = single.doOnEvent(new i5.e_2(settings, 15)).compose(b4.e_2.c(settings.a, new j4.l_2(2, list)));
                p0_2 mapper2 = new p0_2(25);
                Single step2 = step1.compose(b4.e_2.c(settings.b, mapper2));
                p0_2 mapper3 = new p0_2(26);
                Single step3 = step2.compose(b4.e_2.c(settings.c, mapper3));
                p0_2 mapper4 = new p0_2(27);
                Single step4 = step3.compose(b4.e_2.c(settings.d, mapper4));
                p0_2 mapper5 = new p0_2(28);
                Single step5 = step4.compose(b4.e_2.c(settings.e, mapper5));
                p0_2 mapper6 = new p0_2(29);
                Single step6 = step5.compose(b4.e_2.c(settings.f, mapper6));
                v4.b_2 mapper7 = new v4.b_2(0);
                return step6.compose(b4.e_2.c(settings.g, mapper7));
            }
            case 2: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) first;
                Uri uri = (Uri) second;
                DispatchAdapter onOverview = new DispatchAdapter(9, fragment, uri);
                // Shared by the subscribe hook and the completion callback; 0 means no start time
                // is held.
                AtomicLong startTime = new AtomicLong(0L);
                // Timing chain: kind 3 lands in the default branch of h, which wraps the single
                // with kind 10. Kind 10 lands in the default branch of accept and reports to
                // onOverview. onOverview is kind 9, which reaches the default branch of i and
                // hands the overview to the fragment.
                return single.compose(new DispatchAdapter(3, startTime, onOverview))
                        .compose(b4.e_2.b(R.string.fb_perf_playlist_overview, new w5.c_2(7)));
            }
            default: {
                AtomicLong startTime = (AtomicLong) first;
                l6.d listener = (l6.d) second;
                w8.k_2 onSubscribe = new w8.k_2(startTime, 7);
                return single.doOnSubscribe(onSubscribe).doOnEvent(new DispatchAdapter(10, startTime, listener));
            }
        }
    }

    @Override
    public void accept(Object input, Object output) {
        switch (kind) {
            case 1: {
                ZipFile zipFile =
                        (ZipFile) first;
                LimitEntriesLogger log = (LimitEntriesLogger) second;
                Enumeration zipEntries = (Enumeration) input;
                Emitter contentSink = (Emitter) output;

                while (zipEntries.hasMoreElements()) {
                    ZipArchiveEntry zipEntry = (ZipArchiveEntry) zipEntries.nextElement();
                    if (zipEntry.isDirectory()) {
                        continue;
                    }

                    long modifiedTime = zipEntry.getTime();
                    String name = zipEntry.getName();
                    String entryName = zipEntry.getName();
                    // -1 marks an unknown modification time; it is reported as 0.
                    if (modifiedTime == -1L) {
                        modifiedTime = 0L;
                    }

                    contentSink.onNext(new w2.m_2(name,
                            Single.using(
                                    new w2.f_2(0, entryName, log, zipFile, zipEntry),
                                    new t2.a_2(3),
                                    new c0_2(1, log, entryName)),
                            zipEntry.getSize(),
                            modifiedTime));

                    // At most one file entry is emitted per call, so the generator is driven once
                    // per item. Directories are skipped without emitting.
                    break;
                }
                // Completion is signalled as soon as the enumeration is exhausted. This can happen
                // in the same call that emitted the last file.
                if (!zipEntries.hasMoreElements()) {
                    contentSink.onComplete();
                }
            }
            return;

            default: {
                AtomicLong startTime = (AtomicLong) first;
                l6.d r = (l6.d) second;

                // The elapsed time is taken against the stored start, which is then reset to 0.
                // For example, a start of 5000 and an end of 5230 give 230 ms. A second call
                // before a new start measures from 0.
                r.i(input,
                        (Throwable) output,
                        SystemClock.uptimeMillis() - startTime.getAndSet(0L));
            }
            return;
        }
    }

    @Override
    public Object apply(Object input) {
        sd.z_2 filter = (sd.z_2) first;
        Set keys = (Set) second;
        vd.n_2 document = (vd.n_2) input;
        // A document passes if the filter accepts it or its key is in the given set.
        return filter.d(document) || keys.contains(document.b);
    }

    @Override
    public boolean test(Object input) throws AutodetectException, EpgStreamHelper$NotEpgException, IOException, NoSuchAlgorithmException {
        switch (kind) {
            case 5: {
                e0_2 connectionPool = (SessionPlayerMixin) first;
                c4.l_2 urlProvider = (c4.l_2) second;
                List openHostAddresses = (List) input;

                final Uri streamUri = urlProvider.d();
                final String uriString = streamUri.toString();
                HttpUrl parsedUrl = null;
                try {
                    parsedUrl = HttpUrl.get(uriString);
                } catch (IllegalArgumentException e) {
                    // an unparsable uri is reported below
                }
                Logger log = connectionPool.a;
                if (parsedUrl == null) {
                    log.warn("Failed to parse uri: {}. Allow connection. Will fail gracefully later", streamUri);
                } else {
                    final String parsedHost = parsedUrl.host();
                    // Returns false when the stream host is already among the open host addresses.
                    // Returns true when it is absent, when the list is empty, or when the uri
                    // cannot be parsed.
                    if (openHostAddresses.contains(parsedHost)) {
                        return false;
                    }
                    // The debug line is written only if some connections are open but none match.
                    if (!openHostAddresses.isEmpty()) {
                        log.debug("No {} among opened connections. Do not wait.", parsedHost);
                    }
                }
            }
            return true;
            default: {
                Function keyMapper = (Function) first;
                RxSharedPreferences ledger = (RxSharedPreferences) second;
                String messageId = (String) keyMapper.apply(input);

                // A missing id counts as not processed (the FALSE default). Ids already marked are
                // filtered out so a message is handled once.
                if ((Boolean) ledger.getBoolean(messageId, Boolean.FALSE).get()) {
                    l6.e_2.a.debug("Already processed. Ignore.");
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public Object then(Task task) {
        switch (kind) {
            case 19: {
                yd.m_2 target = (yd.m_2) first;
                bh.e0_2 request = (bh.e0_2) second;
                return Tasks.forResult(((bh.c0_2) task.getResult()).b(request, target.c));
            }

            case 22: {
                af.x_2 registry = (af.x_2) first;
                String key = (String) second;
                // Removal is done under the registry lock. The same task is returned, so callers
                // still see its result or failure.
                synchronized (registry) {
                    registry.b.remove(key);
                    return task;
                }
            }

            case 23:
                handleFetchResult(task);
                return task;

            case 24: {
                com.google.firebase.remoteconfig.internal.b_2 fetchHandler =
                        (com.google.firebase.remoteconfig.internal.b_2) first;
                Map customHeaders = (Map) second;
                return fetchHandler.b(0L, task, customHeaders);
            }

            default:
                return connectAndFetch();
        }
    }

    @Override
    public void subscribe(final CompletableEmitter action) {
        final y2.h_2 billingHelper = (y2.h_2) first;
        final y2.j_2 purchase = (y2.j_2) second;

        // Each registration outcome (success, failure or cancellation) is routed back to the same
        // action together with the purchase.
        y2.h_2.k.trace("Registering purchase: {}", purchase.b());

        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        Context context = billingHelper.a;
        String functionName = context.getString(R.string.ff_subscription_register);
        functions.getHttpsCallable(functionName)
                .call(purchase.a(context))
                .addOnSuccessListener(new g0_2(2, purchase, action))
                .addOnFailureListener(new by.rennelor.billing.a_2(purchase, action))
                .addOnCanceledListener(new by.rennelor.billing.b_2(purchase, action));
    }

    @Override
    public void onActivityResult(final Object input) {
        final ContentResolver resolver = (ContentResolver) first;
        final ActivityResultCallback caller = (ActivityResultCallback) second;

        final Uri uri = (Uri) input;
        if (uri != null) {
            try {
                // Keeping a persistable read grant lets the uri be opened later, outside the
                // picker's one-off grant. A provider that offers no persistable grant throws
                // SecurityException, which is only logged.
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                n3.e_2.a.warn("Failed to take persistable uri permissions for [{}]", uri, e);
            }
        }
        // The caller receives the uri even when it is null or the grant failed.
        caller.onActivityResult(uri);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        gk.b_2 archive = (gk.b_2) first;
        LimitEntriesLogger log = (LimitEntriesLogger) second;
        try {
            gk.a_2 entry;
            while (true) {
                entry = archive.e();
                if (entry == null) {
                    break;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                String entryName = entry.getName();
                long size = entry.getSize();
                // The content is read into a single byte array, whose length is an int, so entries
                // over 2147483647 bytes are rejected with the entry name in the message.
                Preconditions.checkArgument(size <= 2147483647L, "Archive entry %s is too big", entryName);
                int length = (int) size;
                byte[] content = new byte[length];
                IOUtils.readFully(archive, content, 0, length);
                Single contentSingle = Single.just(content);
                app.analytics3.SwitchFunction opener = new app.analytics3.SwitchFunction(content, 1);
                Single source = contentSingle.map(opener);
                emitter.onNext(new w2.m_2(name, source, -1L, 0L));
                // Like the zip variant, only one non-directory entry is emitted per call. It goes
                // out with -1 and 0 in the size and time slots.
                break;
            }
            // A null entry means the archive is exhausted, so completion is signalled only then.
            if (entry == null) {
                emitter.onComplete();
            }
        } catch (IOException e) {
            log.force().error("Failed to read archive entry\n", e);
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    @Override
    public void displayMessage(InAppMessage m, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        he.a_2 fiam = (he.a_2) first;
        Activity currentActivity = (Activity) second;

        // Only one message is shown at a time; a trigger while one is held is dropped.
        if (fiam.r == null) {
            // Fails with NullPointerException if the field is null, before any state is changed.
            fiam.a_5.getClass();
            fiam.r = m;
            fiam.s = callbacks;
            fiam.c(currentActivity);
        } else {
            checks.Assertions.logInfo("Active FIAM exists. Skipping trigger");
        }
    }

    @Override
    public Object create(ComponentContainer container) {
        switch (kind) {
            case 0:
                return FunctionsRegistrar.a((uc.o) first, (uc.o) second, container);
            case 1: {
                final String libraryName = (String) first;
                final pf.e_2.a_2 libraryInfoService = (pf.e_2.a_2) second;
                Context context = container.get(Context.class);
                String version;
                // The int on the service selects which value is reported. 4 is the target SDK, 5
                // the minimum SDK, and 6 the device type. Any other value reports the installer
                // package. An empty string stands for unavailable.
                switch (((p0_2) libraryInfoService).a) {
                    case 4: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 5: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices
                        // report an empty string.
                        if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) {
                            version = String.valueOf(applicationInfo.minSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 6: {
                        int sdkInt = Build.VERSION.SDK_INT;
                        // The first matching feature wins, in the order tv, watch, automotive,
                        // embedded. Automotive is checked only from API 23 and embedded from API
                        // 26.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            version = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            version = "watch";
                            break;
                        }
                        if (sdkInt >= 23 && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.automotive")) {
                            version = "auto";
                            break;
                        }
                        if (sdkInt >= 26 && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.embedded")) {
                            version = "embedded";
                            break;
                        }
                        version = "";
                        break;
                    }
                    default: {
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            version = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        version = "";
                        break;
                    }
                }
                return new pf.a_2(libraryName, version);
            }
            default: {
                final String libraryName = (String) first;
                final Component libraryComponentFactory = (Component) second;
                try {
                    // endSection runs in finally so that a throwing factory still closes the trace
                    // section it opened.
                    Trace.beginSection(libraryName);
                    return libraryComponentFactory.getFactory().create(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object get() {
        switch (kind) {
            case 16: {
                final ud.j_2 localDocuments = (ud.j_2) first;
                final ud.n_2 garbageCollector = (ud.n_2) second;

                final SparseArray<z0_2> queryDataByTarget = localDocuments.j;
                ud.n_2.b_2 params = garbageCollector.b;

                // A threshold of -1 turns collection off entirely.
                if (params.a == -1L) {
                    zd.j_2.b(1, "LruGarbageCollector", "Garbage collection skipped; disabled");
                    return new ud.n_2.c_2();
                }
                // Check whether we've overflowed (local document cache size exceeds max size) and if not, skip GC.
                ud.l_2 persistence = garbageCollector.a;
                long currentCacheSize = persistence.a();
                long threshold = params.a;
                // Equal to the threshold still collects; only a strictly smaller cache is skipped.
                if (currentCacheSize < threshold) {
                    zd.j_2.b(
                            1, "LruGarbageCollector",
                            "Garbage collection skipped; Cache size " + currentCacheSize + " is lower than threshold " + threshold);
                    return new ud.n_2.c_2();
                }

                long startTime = System.currentTimeMillis();
                // Ten percent of the count from persistence.j(), truncated toward zero: 25000
                // gives 2500 (capped to 1000 below), 15 gives 1, and anything under 10 gives 0.
                int percentile = (int) (10 / 100.0F * persistence.j());
                if (percentile > 1000) {
                    zd.j_2.b(
                            1,
                            "LruGarbageCollector",
                            "Capping sequence numbers to collect down to the maximum of 1000 from "
                                    + percentile);
                    percentile = 1000;
                }

                long countedTime = System.currentTimeMillis();
                long sequenceNumbersToCollect = -1L;
                // With a zero count nothing is counted and the bound stays -1 for both removal
                // calls below.
                if (percentile != 0) {
                    ud.n_2.d priorityQueue = new ud.n_2.d(percentile);

                    // Count ALL target sequence numbers.
                    persistence.n(new ud.m_2(priorityQueue, 0));
                    persistence.m(new ud.m_2(priorityQueue, 1));

                    // The head of the queue, after both passes have filled it, is the bound handed
                    // to target and document removal.
                    sequenceNumbersToCollect = priorityQueue.a.peek().longValue();
                }

                long determinedTime = System.currentTimeMillis();

                // Targets are removed before documents, with the same bound, and each phase is
                // timed from the end of the previous one.
                int targetsRemoved = persistence.b(sequenceNumbersToCollect, queryDataByTarget);
                long targetsRemovedTime = System.currentTimeMillis();

                int documentsRemoved = persistence.k(sequenceNumbersToCollect);
                long documentsRemovedTime = System.currentTimeMillis();

                StringBuilder builder = new StringBuilder();
                builder
                        .append("LRU Garbage Collection:\n\tCounted targets in " + (countedTime - startTime) + "ms\n")
                        .append(
                                String.format(
                                        Locale.ROOT,
                                        "\tDetermined least recently used %d sequence numbers in %dms\n",
                                        Integer.valueOf(percentile),
                                        Long.valueOf(determinedTime - countedTime)))
                        .append(String.format(Locale.ROOT, "\tRemoved %d targets in %dms\n",
                                Integer.valueOf(targetsRemoved), Long.valueOf(targetsRemovedTime - determinedTime)))
                        .append(String.format(Locale.ROOT, "\tRemoved %d documents in %dms\n",
                                Integer.valueOf(documentsRemoved), Long.valueOf(documentsRemovedTime - targetsRemovedTime)))
                        .append(String.format(Locale.ROOT, "Total Duration: %dms",
                                Long.valueOf(documentsRemovedTime - startTime)));

                // and log results
                zd.j_2.b(1, "LruGarbageCollector", builder.toString());

                return new ud.n_2.c_2();
            }

            default: {
                final ud.j_2 localStore = (ud.j_2) first;
                final y3.b_2 batchResult = (y3.b_2) second;

                wd.g_2 batch = (wd.g_2) batchResult.b;
                localStore.c.c(batch, (com.google.protobuf.h_2) batchResult.e);
                List<wd.f_2> mutations = batch.d;
                List results = (List) batchResult.d;
                Iterator iterator = batch.a().iterator();
                while (iterator.hasNext()) {
                    vd.i_2 key = (vd.i_2) iterator.next();
                    ud.b0_2 documentCache = localStore.e;
                    vd.n_2 document = documentCache.c(key);
                    vd.r_2 ackVersion = (vd.r_2) ((jd.c_2) batchResult.f).d(key);
                    // Every key written by the batch must have an acknowledged version; a missing
                    // one fails the assertion before any mutation is applied.
                    checks.Assertions.checkState(ackVersion != null, "docVersions should contain every doc in the write.");
                    // Mutations are applied only when the stored document version is older than
                    // the acknowledged one. A document at or above that version is left as it is.
                    if (document.d.compareTo(ackVersion) < 0) {
                        int size = mutations.size();
                        // Mutations and results are paired by index, so their lengths must match.
                        checks.Assertions.checkState(results.size() == size,
                                "Mismatch between mutations length (%d) and results length (%d)", size, results.size());
                        for (int i = 0; i < size; i++) {
                            wd.f_2 mutation = mutations.get(i);
                            if (mutation.a.equals(document.b)) {
                                mutation.b(document, (wd.h_2) results.get(i));
                            }
                        }
                        if (!s.g_2.b(document.c, 1)) {
                            documentCache.a(document, (vd.r_2) batchResult.c);
                        }
                    }
                }
                localStore.c.b(batch);
                localStore.c.a();
                localStore.d.e(batch.a);
                ud.g_2 localDocuments = localStore.f;
                HashSet changedKeys = new HashSet<>();
                // Only keys whose result carries entries are collected for recomputation, again
                // pairing results and mutations by index.
                for (int i = 0; i < results.size(); i++) {
                    if (!((wd.h_2) results.get(i)).b.isEmpty()) {
                        changedKeys.add(mutations.get(i).a);
                    }
                }
                localDocuments.g(localDocuments.a.e(changedKeys));
                return localStore.f.b(batch.a());
            }
        }
    }

    @Override
    public void i(Object result, Throwable error, long durationMs) {
        switch (kind) {
            case 7: {
                Logger log = (Logger) first;
                o0_2 operation = (o0_2) second;
                AbstractCollection collection = (ImmutableList) result;
                // A null collection is treated as a failed retrieval and logged without a count.
                if (collection != null) {
                    log.trace("Got {} {} in {}ms",
                            Integer.valueOf(collection.size()),
                            ((a5.p0_2) operation).a,
                            Long.valueOf(durationMs));
                } else {
                    log.trace("Failed to retrieve {}. Took {}ms",
                            ((a5.p0_2) operation).a,
                            Long.valueOf(durationMs));
                }
            }
            return;
            default: {
                TrackedGuidedStepFragment fragment = (PlaylistSelectorFragment) first;
                Uri playlistUri = (Uri) second;
                h5.g_2 overview = (h5.g_2) result;
                PlaylistSelectorFragment.u0.debug("Playlist overview generation: {}ms", Long.valueOf(durationMs));
                byte setProperties = (byte) 1;
                // A null playlist uri fails before anything is passed to the fragment.
                if (playlistUri == null) {
                    throw new NullPointerException("Null url");
                }
                if (setProperties == 1) {
                    fragment.N0(new r2.t_2(playlistUri, durationMs, overview));
                    return;
                }
                StringBuilder builder = new StringBuilder();
                if ((setProperties & 1) == 0) {
                    builder.append(" durationMs");
                }
                throw new IllegalStateException(a2.j_2.n("Missing required properties:", builder));
            }
        }
    }

    @Override
    public void j(ue.b_2 event) {
        ue.a_2.a_3 firstListener = (ue.a_2.a_3) first;
        ue.a_2.a_3 secondListener = (ue.a_2.a_3) second;
        // Every event goes to both listeners, first then second. An exception from the first keeps
        // the second from seeing it.
        firstListener.j(event);
        secondListener.j(event);
    }

    @Override
    public PutResolver forUri(Uri uri) {
        Function firstFactory = (Function) first;
        Function secondFactory = (Function) second;
        return new UriPutResolver<>(firstFactory, secondFactory, uri);
    }

    public void showInstallProgress(Object completion) {
        final Context context = (Context) first;
        final Observable scheduler = (Observable) second;
        final Observable iO = (Observable) completion;

        // Indeterminate and not cancelable, so the user cannot close it. It is dismissed only
        // through dismissAction on completion or error.
        final ProgressDialog progress = ProgressDialog.show(
                context,
                null,
                context.getString(R.string.iptv_playlist_install_progress_title),
                true,
                false);

        t5.e_2 dismissAction = new t5.e_2(progress, 0);
        t5.g_2.a_2 progressFormatter = new t5.g_2.a_2(context);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler mainThread = AndroidSchedulers.mainThread();
        if (unit == null) {
            throw new NullPointerException("unit is null");
        }
        Observable timed = iO.timeInterval(unit, mainThread);
        n5.u_2 valueMapper = new n5.u_2(14);
        Observable distinct = timed.map(valueMapper).distinctUntilChanged();
        app.analytics3.SwitchFunction messageMapper = new app.analytics3.SwitchFunction(progressFormatter, 26);
        Observable updates = distinct.map(messageMapper).observeOn(AndroidSchedulers.mainThread()).compose(RxLifecycleAndroid.bindFragment(scheduler));
        // Completion and error both run dismissAction, so the dialog closes on either outcome.
        updates.subscribe(new rd.d(progress, 26), new t5.f_2(dismissAction, 0), new b3.a_2(dismissAction, 10));
    }

    @Override
    public void subscribe(MaybeEmitter callback) {
        switch (kind) {
            case 21: {
                final Task task = (Task) first;
                final Executor executor = (Executor) second;
                task.addOnSuccessListener(executor, new pe.b0_2(callback, 0));
                task.addOnFailureListener(executor, new pe.c0_2(callback, 0));
            }
            return;
            default: {
                jl.f_2 feed = (jl.f_2) first;
                Activity activity = (Activity) second;

                HashSet<Integer> categoryIds = new HashSet<>();
                categoryIds.add(2);
                // The bundle API takes an ArrayList<Integer>, so the single category id 2 is
                // copied into one.
                final ArrayList<Integer> skuTypes = new ArrayList<>(Collections.unmodifiableList(
                        new ArrayList<>(categoryIds)));
                w8.k_2 responseListener = new w8.k_2(callback, 24);

                com.android.billingclient.api.a_2 billingClient = feed.b;
                BillingResult result;
                if (!billingClient.x0()) {
                    zzb.zzj("BillingClient", "Service disconnected.");
                    result = com.android.billingclient.api.d.i;
                } else if (!billingClient.w) {
                    zzb.zzj("BillingClient", "Current client doesn't support showing in-app messages.");
                    result = com.android.billingclient.api.d.p;
                } else {
                    View view = activity.findViewById(android.R.id.content);
                    IBinder windowToken = view.getWindowToken();
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    Bundle bundle = new Bundle();
                    BundleCompat.putBinder(bundle, "KEY_WINDOW_TOKEN", windowToken);
                    bundle.putInt("KEY_DIMEN_LEFT", rect.left);
                    bundle.putInt("KEY_DIMEN_TOP", rect.top);
                    bundle.putInt("KEY_DIMEN_RIGHT", rect.right);
                    bundle.putInt("KEY_DIMEN_BOTTOM", rect.bottom);
                    bundle.putString("playBillingLibraryVersion", billingClient.c);
                    bundle.putIntegerArrayList("KEY_CATEGORY_IDS", skuTypes);
                    Handler handler = billingClient.d_3;
                    b7.c_2 wrappedListener = new b7.c_2(handler, responseListener);
                    billingClient.D0(new b7.l_2(billingClient, bundle, activity, wrappedListener), 5000L, null, handler);
                    result = com.android.billingclient.api.d.h;
                }

                // A non-zero result code is reported to the callback as BillingOperationException.
                // Otherwise the response is left to responseListener.
                if (result.getResponseCode() != 0) {
                    final Exception ex = new BillingOperationException(result, "Failed to show in-app messages");
                    callback.b(ex);
                }
            }
            return;
        }
    }

    private final void handleFetchResult(Task task) {
        final com.google.firebase.remoteconfig.internal.b_2 configClient =
                (com.google.firebase.remoteconfig.internal.b_2) first;
        final Date fetchTime = (Date) second;
        if (task.isSuccessful()) {
            com.google.firebase.remoteconfig.internal.c_2 metadata = configClient.g;
            synchronized (metadata.b) {
                // A successful fetch stores status -1 and the fetch time under the metadata lock,
                // so the two values are written together.
                metadata.a.edit()
                        .putInt("last_fetch_status", -1)
                        .putLong("last_fetch_time_in_millis", fetchTime.getTime())
                        .apply();
            }
        } else {
            Exception error = task.getException();
            // A task with no exception records nothing. Throttling and other failures are recorded
            // through different calls.
            if (error != null) {
                if (error instanceof FirebaseRemoteConfigFetchThrottledException) {
                    configClient.g.g();
                } else {
                    configClient.g.f();
                }
            }
        }
    }

    private final Task connectAndFetch() {
        final com.google.firebase.remoteconfig.internal.d realtimeHandler =
                (com.google.firebase.remoteconfig.internal.d) first;
        final Task connectionTask = (Task) second;
        HttpURLConnection connection = null;
        Integer responseCode = null;
        try {
            // A failed connection task becomes an IOException so that it follows the same
            // log-and-retry path as a connection error.
            if (!connectionTask.isSuccessful()) {
                throw new IOException(connectionTask.getException());
            }
            // Set to true here and back to false in finally, so the flag is cleared on every exit,
            // including exceptions.
            realtimeHandler.i(true);
            connection = (HttpURLConnection) connectionTask.getResult();
            responseCode = connection.getResponseCode();
            if (responseCode.intValue() == 200) {
                synchronized (realtimeHandler) {
                    realtimeHandler.c = 8;
                }
                realtimeHandler.o.e(com.google.firebase.remoteconfig.internal.c_2.f, 0);
                realtimeHandler.k(connection).c();
            }
        } catch (IOException e) {
            Log.d("FirebaseRemoteConfig",
                    "Exception connecting to real-time RC backend. Retrying the connection...", e);
        } finally {
            com.google.firebase.remoteconfig.internal.d.b(connection);
            realtimeHandler.i(false);
            // No response code or a retryable one: schedule the next attempt.
            boolean retryable = responseCode == null
                    || com.google.firebase.remoteconfig.internal.d.d(responseCode);
            if (retryable) {
                realtimeHandler.l(new Date(System.currentTimeMillis()));
            }
            // A code reaching here is always non-null, since null codes are retryable. For 403 the
            // message is taken from the error stream instead of the generic text.
            if (!retryable && responseCode.intValue() != 200) {
                String message = String.format(
                        "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                        responseCode);
                if (responseCode.intValue() == 403) {
                    message = com.google.firebase.remoteconfig.internal.d.f(connection.getErrorStream());
                }
                int statusCode = responseCode;
                realtimeHandler.g(new FirebaseRemoteConfigServerException(statusCode, message, 0));
            } else {
                realtimeHandler.h();
            }
        }
        // The task always resolves to null; the outcome is reported through the handler, not
        // through the task.
        return Tasks.forResult(null);
    }

    @Override
    public void onCancel() {
        Animator animator = (Animator) first;
        m0_2.b_2 operation = (m0_2.b_2) second;

        // Ending the animator on cancel moves it to its final state instead of leaving it part
        // way.
        animator.end();

        // The verbose log line is built only when FragmentManager logging at level 2 is on.
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animator from operation " + operation + " has been canceled.");
        }
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 13: {
                r8.j_2 reporter = (r8.j_2) first;
                Iterable invalidIds = (Iterable) second;

                reporter.c.h(invalidIds);
            }
            return null;
            default: {
                r8.j_2 reporter = (r8.j_2) first;
                Map finalPayloads = (Map) second;

                for (Map.Entry payload : (Set<Map.Entry>) finalPayloads.entrySet()) {
                    // Each count is an Integer widened to long, and is reported under its payload
                    // key.
                    long count = ((Integer) payload.getValue()).intValue();
                    reporter.i.i(count, o8.c_2.a_2.INVALID_PAYLOD, (String) payload.getKey());
                }
            }
            return null;
        }
    }
}
