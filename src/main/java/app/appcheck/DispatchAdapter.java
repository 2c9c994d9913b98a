/*
 * Turns two captured objects into handlers for many RxJava, Android and billing callbacks, with
 * the int kind choosing which branch of a multi-branch method runs. The constructor stores kind,
 * first and second. Each callback casts those two values to the types its branch expects, so a
 * kind paired with the wrong objects fails with ClassCastException. Some branches build further
 * DispatchAdapter instances: the playlist overview transformer (kind 2) nests a kind 3 timing
 * transformer, which hands each result to a kind 10 adapter whose accept reports elapsed time to a
 * kind 9 adapter's onRetry. Other branches wrap OkHttp calls, Firebase callable functions, archive
 * reading, billing in-app messages and a progress dialog as reactive sources.
 */
package app.appcheck;

import app.mapping.RecordMapper;
import app.mapping.UriPutResolver;
import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;
import app.functions2.SwitchFunction;
import app.tracing.TraceStarter;
import app.tracing.Traces;
import perf.PerfTracer.PerfTrace;
import app.analytics3.MultiActionConsumer;
import app.account.model.CancelAction;
import app.archive.DeferredTask;
import app.events.PlaylistOverview;
import app.archive.ArchiveFileEntry;
import app.functions.ResultMapper;
import app.install.DialogDismisser;
import app.install.InstallationProgressFlow;
import app.playback.MediaSourceInfo;
import app.playlist.PlaylistOverviewBase;
import app.rx.RetryListener;
import app.tvinput.PerfStatsCallback;
import app.tvinput.tasks.DispatchingCallback;
import app.tvinput.tasks.SyncStarter;
import billing.BillingManager;
import billing.PurchaseRegistration;
import by.rennelor.billing.PurchaseCancelListener;
import by.rennelor.billing.PurchaseFailureListener;
import by.rennelor.billing.PurchaseSuccessListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import filepicker.FilePicker;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.buffer.android.reactiveplaybilling.ReactivePlayBilling;
import timeshift.HttpSrcCallback;
import work.impl.MiscUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import androidx.activity.result.ActivityResultCallback;


import by.rennelor.analytics.TrackedGuidedStepFragment;
import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.ui.setup.PlaylistSelectorFragment;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.trello.rxlifecycle4.android.RxLifecycleAndroid;
import com.f2prateek.rx.preferences2.RxSharedPreferences;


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
import io.reactivex.rxjava3.schedulers.Timed;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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









/**
 * Holds two captured values and routes every callback to the code selected by {@code kind}.
 */
public final class DispatchAdapter implements
        BiConsumer, ObservableOnSubscribe, CompletableOnSubscribe, Predicate, ActivityResultCallback, SingleOnSubscribe, RetryListener, RecordMapper,
        MaybeOnSubscribe, SingleTransformer, ObservableTransformer, FlowableTransformer {

    /**
     * Selects the branch in every switch. Methods without a switch ignore it, and each switch's
     * default branch takes every value not listed, so an unlisted kind runs the default code
     * without any error.
     */
    public final int kind;
    /**
     * First captured value, whose type depends on the method and kind that read it, for example an
     * OkHttpClient for the Single subscribe or a ZipFile for accept kind 1.
     */
    public final Object first;
    /**
     * Second captured value, cast in each branch alongside first; a null here passes the cast and
     * only fails where a branch checks or dereferences it.
     */
    public final Object second;

    public DispatchAdapter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void subscribe(SingleEmitter callback) {
        OkHttpClient client = (OkHttpClient) first;
        Request request = (Request) second;

        // The call is created first so the cancellable registered on the emitter can refer to it;
        // disposing the Single then reaches this call through CancelAction.
        Call call = client.newCall(request);
        CancelAction cancellable = new CancelAction(call, 2);
        callback.setCancellable(cancellable);
        // Enqueuing through FirebasePerfOkHttpClient records network performance for the request,
        // and HttpSrcCallback receives the response together with the emitter.
        FirebasePerfOkHttpClient.enqueue(call, new HttpSrcCallback(callback));
    }

    @Override
    public Publisher apply(Flowable callback) {
        switch (kind) {
            case 1: {
                // Splits the flow into parallel rails, runs tsDownloadMapper on scheduler for each
                // item and merges the rails back. Prefetch is Flowable.bufferSize() (128 by
                // default) for both runOn and sequential, and results come out in completion order
                // rather than source order.
                Scheduler scheduler = (Scheduler) first;
                Function tsDownloadMapper = (Function) second;
                ParallelFlowable dlRequestFlow = callback.parallel();
                int prefetch = Flowable.bufferSize();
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
                Object clock = (Object) first;
                Logger logger = (Logger) second;
                return callback.map(new SwitchFunction(13, clock, logger));
            }
            default: {
                Object fb = (Object) first;
                Object pl = (Object) second;
                // Expands each item into the iterable the mapper returns, requesting only 2
                // upstream items ahead so little is buffered before it is consumed.
                SwitchFunction mapper = new SwitchFunction(15, fb, pl);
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
                // TraceStarter runs on subscribe; the empty action means disposal adds nothing
                // here, leaving the final callback to doFinally.
                TraceStarter onSubscribe = new TraceStarter(tracker, 2);
                Action emptyAction = Functions.EMPTY_ACTION;
                Observable withSubscribe = upstream.doOnLifecycle(onSubscribe, emptyAction);
                // The listener gets each notification as separate onNext, onError and onComplete
                // callbacks and is also run once as an Action by doFinally, after termination or
                // disposal.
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
                Object settings = (Object) second;
                // Maps each upstream item to a Single and merges the results, so several Singles
                // may run at once and their values can arrive interleaved.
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
                // Same pattern for Single: the listener sees the value or error through doOnEvent
                // and runs again as an Action in doFinally.
                TraceStarter onSubscribe = new TraceStarter(tracker, 1);
                Single withSubscribe = single.doOnSubscribe(onSubscribe).doOnEvent(listener);
                return withSubscribe.doFinally(listener);
            }
            case 1: {
                // Chains seven composed stages, each wrapped by Traces.wrapSingle with the next
                // field of settings from primary to septenary. Each compose wraps the result of
                // the one before, so this order fixes the order of the stages, and only the first
                // stage receives list.
                SyncStarter.SourceHolder settings = (SyncStarter.SourceHolder) first;
                List list = (List) second;
                Single step1 = single.compose(Traces.wrapSingle(settings.primary, new PerfStatsCallback(2, list)));
                app.tvinput.DispatchAdapter mapper2 = new app.tvinput.DispatchAdapter(25);
                Single step2 = step1.compose(Traces.wrapSingle(settings.secondary, mapper2));
                app.tvinput.DispatchAdapter mapper3 = new app.tvinput.DispatchAdapter(26);
                Single step3 = step2.compose(Traces.wrapSingle(settings.tertiary, mapper3));
                app.tvinput.DispatchAdapter mapper4 = new app.tvinput.DispatchAdapter(27);
                Single step4 = step3.compose(Traces.wrapSingle(settings.quaternary, mapper4));
                app.tvinput.DispatchAdapter mapper5 = new app.tvinput.DispatchAdapter(28);
                Single step5 = step4.compose(Traces.wrapSingle(settings.quinary, mapper5));
                app.tvinput.DispatchAdapter mapper6 = new app.tvinput.DispatchAdapter(29);
                Single step6 = step5.compose(Traces.wrapSingle(settings.senary, mapper6));
                DispatchingCallback mapper7 = new DispatchingCallback(0);
                return step6.compose(Traces.wrapSingle(settings.septenary, mapper7));
            }
            case 2: {
                PlaylistSelectorFragment fragment = (PlaylistSelectorFragment) first;
                Uri uri = (Uri) second;
                // onOverview is a kind 9 adapter, so its onRetry logs the playlist overview event.
                // The kind 3 adapter adds timing around the Single with a fresh startTime of 0,
                // and the whole chain is then traced under the playlist overview performance
                // trace.
                DispatchAdapter onOverview = new DispatchAdapter(9, fragment, uri);
                AtomicLong startTime = new AtomicLong(0L);
                return single.compose(new DispatchAdapter(3, startTime, onOverview))
                        .compose(Traces.tracedSingle(R.string.fb_perf_playlist_overview, null));
            }
            default: {
                // doOnEvent hands the value and error to a kind 10 adapter, whose accept computes
                // elapsed uptime from startTime and resets it to 0; the subscribe callback is
                // given the same AtomicLong.
                AtomicLong startTime = (AtomicLong) first;
                RetryListener listener = (RetryListener) second;
                app.dispatch3.SwitchingCallback onSubscribe = new app.dispatch3.SwitchingCallback(startTime, 7);
                return single.doOnSubscribe(onSubscribe).doOnEvent(new DispatchAdapter(10, startTime, listener));
            }
        }
    }

    @Override
    public void accept(Object input, Object output) {
        switch (kind) {
            case 1: {
                // Works as a generator step: each call advances the shared enumeration, skips
                // directories and emits at most one file entry before breaking out, so the next
                // call resumes where this one stopped.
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
                    // A zip entry without a recorded time reports -1; it becomes 0 so consumers
                    // always see a non-negative time.
                    if (modifiedTime == -1L) {
                        modifiedTime = 0L;
                    }

                    // The content Single opens the entry lazily through Single.using: DeferredTask
                    // supplies the resource, ResultMapper(3) turns it into the Single and
                    // MultiActionConsumer disposes it. The false flag makes disposal run after the
                    // downstream terminal event rather than before it.
                    contentSink.onNext(new ArchiveFileEntry(name,
                            Single.using(
                                    new DeferredTask(0, entryName, log, zipFile, zipEntry),
                                    new ResultMapper(3),
                                    new MultiActionConsumer(1, log, entryName), false),
                            zipEntry.getSize(),
                            modifiedTime));

                    break;
                }
                // Completion is signalled in the same call that hands out the last entry, or in a
                // call that finds only directories left. For example, an enumeration of [dir/,
                // a.txt] skips dir/, emits a.txt and completes in one call.
                if (!zipEntries.hasMoreElements()) {
                    contentSink.onComplete();
                }
            }
            return;

            default: {
                AtomicLong startTime = (AtomicLong) first;
                RetryListener r = (RetryListener) second;

                // Elapsed time is measured from the stored start, and getAndSet(0) clears it in
                // the same step. For example, a start of 5000 and an uptime of 5250 give 250 ms.
                // The error slot is null when the Single succeeded.
                r.onRetry(input,
                        (Throwable) output,
                        SystemClock.uptimeMillis() - startTime.getAndSet(0L));
            }
            return;
        }
    }

    @Override
    public boolean test(Object input) throws Throwable {
        switch (kind) {
            case 5: {
                SessionPlayerMixin connectionPool = (SessionPlayerMixin) first;
                MediaSourceInfo urlProvider = (MediaSourceInfo) second;
                List openHostAddresses = (List) input;

                // Returns false only when the stream host is among the open connection hosts; an
                // unparsable uri or a host not in the list returns true.
                final Uri streamUri = urlProvider.getUri();
                final String uriString = streamUri.toString();
                HttpUrl parsedUrl = null;
                // HttpUrl.get throws IllegalArgumentException for anything that is not an http or
                // https url, leaving parsedUrl null.
                try {
                    parsedUrl = HttpUrl.get(uriString);
                } catch (IllegalArgumentException e) {
                    // an unparsable uri is reported below
                }
                Logger log = connectionPool.logger;
                if (parsedUrl == null) {
                    log.warn("Failed to parse uri: {}. Allow connection. Will fail gracefully later", streamUri);
                } else {
                    final String parsedHost = parsedUrl.host();
                    if (openHostAddresses.contains(parsedHost)) {
                        return false;
                    }
                    // The debug line is skipped when no connections are open, so an empty list
                    // returns true without logging.
                    if (!openHostAddresses.isEmpty()) {
                        log.debug("No {} among opened connections. Do not wait.", parsedHost);
                    }
                }
            }
            return true;
            default: {
                // Maps the item to a preference key and rejects it when that key is already stored
                // as true; a key that was never written defaults to false, so the item passes.
                Function keyMapper = (Function) first;
                RxSharedPreferences ledger = (RxSharedPreferences) second;
                String messageId = (String) keyMapper.apply(input);

                if ((Boolean) ledger.getBoolean(messageId, Boolean.FALSE).get()) {
                    BillingManager.LOG.debug("Already processed. Ignore.");
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public void subscribe(final CompletableEmitter action) {
        final BillingManager billingHelper = (BillingManager) first;
        final PurchaseRegistration purchase = (PurchaseRegistration) second;

        BillingManager.LOG.trace("Registering purchase: {}", purchase.getOrderId());

        FirebaseFunctions functions = FirebaseFunctions.getInstance();
        Context context = billingHelper.context;
        String functionName = context.getString(R.string.ff_subscription_register);
        // The function name comes from a string resource, and the request body from
        // purchase.toRequest; the success, failure and cancel listeners each receive the purchase
        // and the same emitter.
        functions.getHttpsCallable(functionName)
                .call(purchase.toRequest(context))
                .addOnSuccessListener(new PurchaseSuccessListener(purchase, action))
                .addOnFailureListener(new PurchaseFailureListener(purchase, action))
                .addOnCanceledListener(new PurchaseCancelListener(purchase, action));
    }

    @Override
    public void onActivityResult(final Object input) {
        // A picked uri gets persistable read permission. A null uri skips that step but is still
        // forwarded, and a SecurityException is only logged, so caller is invoked in every case.
        final ContentResolver resolver = (ContentResolver) first;
        final ActivityResultCallback caller = (ActivityResultCallback) second;

        final Uri uri = (Uri) input;
        if (uri != null) {
            try {
                resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                FilePicker.LOG.warn("Failed to take persistable uri permissions for [{}]", uri, e);
            }
        }
        caller.onActivityResult(uri);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        // Entries are read strictly in stream order. Each entry's content is copied into a byte
        // array here because, once getNextEntry moves on, the stream no longer yields that entry's
        // bytes.
        ArchiveInputStream archive = (ArchiveInputStream) first;
        LimitEntriesLogger log = (LimitEntriesLogger) second;
        try {
            ArchiveEntry entry;
            while (true) {
                entry = archive.getNextEntry();
                if (entry == null) {
                    break;
                }
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                String entryName = entry.getName();
                long size = entry.getSize();
                // Entries over Integer.MAX_VALUE bytes fail with IllegalArgumentException, which
                // the IOException handler below does not catch. For a size of 1024, 1024 bytes are
                // allocated, and readFully throws EOFException if fewer arrive.
                Preconditions.checkArgument(size <= 2147483647L, "Archive entry %s is too big", entryName);
                int length = (int) size;
                // A negative size means it is unknown, so the entry is read to its end instead.
                byte[] content = size < 0 ? IOUtils.toByteArray(archive) : new byte[length];
                if (size >= 0) {
                    IOUtils.readFully(archive, content, 0, length);
                }
                Single contentSingle = Single.just(content);
                app.analytics3.SwitchFunction opener = new app.analytics3.SwitchFunction(content, 1);
                Single source = contentSingle.map(opener);
                emitter.onNext(new ArchiveFileEntry(name, source, -1L, 0L));
                // Every non-directory entry is emitted in turn. Each goes out with -1 and 0 in the
                // size and time slots.
                continue;
            }
            if (entry == null) {
                emitter.onComplete();
            }
        } catch (IOException e) {
            // The error is logged through log.force() and only forwarded while the downstream is
            // still subscribed, since a disposed emitter should no longer receive it.
            log.force().error("Failed to read archive entry\n", e);
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    @Override
    public void onRetry(Object result, Throwable error, long durationMs) {
        switch (kind) {
            default: {
                // Logs the measured duration and records a PlaylistOverview event on the fragment
                // with the uri, the duration and the result. The result is null when the timed
                // Single failed, and a null uri throws NullPointerException before the event is
                // built.
                TrackedGuidedStepFragment fragment = (PlaylistSelectorFragment) first;
                Uri playlistUri = (Uri) second;
                PlaylistOverviewBase overview = (PlaylistOverviewBase) result;
                PlaylistSelectorFragment.LOG.debug("Playlist overview generation: {}ms", Long.valueOf(durationMs));
                byte setProperties = (byte) 1;
                if (playlistUri == null) {
                    throw new NullPointerException("Null url");
                }
                if (setProperties == 1) {
                    fragment.logEvent(new PlaylistOverview(playlistUri, durationMs, overview));
                    return;
                }
                StringBuilder builder = new StringBuilder();
                if ((setProperties & 1) == 0) {
                    builder.append(" durationMs");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", builder));
            }
        }
    }

    @Override
    public PutResolver forUri(Uri uri) {
        // Builds a new resolver for each uri, and every resolver shares the same two factory
        // functions.
        Function firstFactory = (Function) first;
        Function secondFactory = (Function) second;
        return new UriPutResolver<>(firstFactory, secondFactory, uri);
    }

    public void attach(Object completion) {
        // Shows an indeterminate progress dialog that the user cannot cancel, then updates its
        // message from completion until that stream ends, fails or is cut off by the lifecycle
        // bound through second; both error and completion run dismissAction.
        final Context context = (Context) first;
        final Observable scheduler = (Observable) second;
        final Observable iO = (Observable) completion;

        final ProgressDialog progress = ProgressDialog.show(
                context,
                null,
                context.getString(R.string.iptv_playlist_install_progress_title),
                true,
                false);

        DialogDismisser dismissAction = new DialogDismisser(progress, 0);
        InstallationProgressFlow.MessageCollector progressFormatter = new InstallationProgressFlow.MessageCollector(context);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler mainThread = AndroidSchedulers.mainThread();
        if (unit == null) {
            throw new NullPointerException("unit is null");
        }
        // Intervals are taken on the main thread scheduler, but Timed::value keeps only the
        // values. distinctUntilChanged then drops a value equal to the one before it, so 40, 40,
        // 55 yields 40, 55.
        Observable timed = iO.timeInterval(unit, mainThread);
        Function<Timed, Object> valueMapper = Timed::value;
        Observable distinct = timed.map(valueMapper).distinctUntilChanged();
        app.analytics3.SwitchFunction messageMapper = new app.analytics3.SwitchFunction(progressFormatter, 26);
        // Updates are observed on the main thread because setMessage changes the dialog's view.
        Observable updates = distinct.map(messageMapper).observeOn(AndroidSchedulers.mainThread()).compose(RxLifecycleAndroid.bindFragment(scheduler));
        updates.subscribe(message -> progress.setMessage((CharSequence) message), error -> dismissAction.run(), dismissAction);
    }

    @Override
    public void subscribe(MaybeEmitter callback) {
        ReactivePlayBilling feed = (ReactivePlayBilling) first;
        Activity activity = (Activity) second;

        HashSet<Integer> categoryIds = new HashSet<>();
        categoryIds.add(2);
        // The single category id 2 (transactional messages) is copied into a list and each id in
        // it is added to the message params.
        final ArrayList<Integer> skuTypes = new ArrayList<>(Collections.unmodifiableList(
                new ArrayList<>(categoryIds)));
        // Code 1 means the subscription status changed and carries its purchase token; any other
        // code completes without a value.
        InAppMessageResponseListener responseListener = inAppMessageResult -> {
            if (inAppMessageResult.getResponseCode() == 1) {
                callback.onSuccess(inAppMessageResult.getPurchaseToken());
            } else {
                callback.onComplete();
            }
        };

        BillingClient billingClient = feed.getBillingClient();
        InAppMessageParams.Builder params = InAppMessageParams.newBuilder();
        for (Integer categoryId : skuTypes) {
            params.addInAppMessageCategoryToShow(categoryId);
        }
        BillingResult result = billingClient.showInAppMessages(activity, params.build(), responseListener);

        // A non-zero response code means the messages could not be shown, and the Maybe fails with
        // BillingOperationException; otherwise the outcome arrives later through responseListener.
        if (result.getResponseCode() != 0) {
            final Exception ex = new BillingOperationException(result, "Failed to show in-app messages");
            callback.onError(ex);
        }
    }

}
