/*
 * Collects many unrelated small callbacks for RxJava, AndroidX and tracing into one class, where
 * the int given to the constructor picks the branch each interface method runs. One instance
 * implements every interface, so the same kind number means different work in accept, test, both
 * apply methods, subscribe, onError and onResult. A kind with no case in a method falls through to
 * that method's default branch. Most branches cast their argument to the type they expect and then
 * log, record a performance metric, filter a value or combine two values. Passing an object of
 * another type throws ClassCastException.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;


import androidx.work.WorkInfo;

import androidx.work.Data;

import app.sharedconfig.FirebaseSharedConfig;
import app.sharedconfig.ResultCompleteListener;
import app.sharedconfig.SharedConfig2;

import app.tracing.Traces;

import com.google.common.base.Optional;

import by.rennelor.fcm.FcmManager;
import by.rennelor.fcm.IidAndTokenValue;
import by.rennelor.soltedor.R;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.messaging.FirebaseMessaging;

import analytics.Analytics;

import com.google.common.collect.Lists;

import com.google.firebase.installations.FirebaseInstallations;

import com.jakewharton.rxrelay3.PublishRelay;

import androidx.work.impl.model.WorkSpec;

import perf.PerfTracer;

import app.tvinput.TuneTable;

import androidx.core.util.Pair;

import org.buffer.android.reactiveplaybilling.model.PurchasesUpdatedResponse;

import app.fcm.CancelListener;

import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;

import io.reactivex.rxjava3.core.SingleEmitter;

import androidx.arch.core.util.Function;

import analytics.AnalyticsProcessor;

import app.catchup.CatchupRecorder;

import io.reactivex.rxjava3.disposables.Disposable;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;

import app.events.ProgramDetails;
import app.events.SourceEntry;
import app.events.NameSource;

import timeshift.PlayerSession;

import io.reactivex.rxjava3.functions.Predicate;

import fileaccess.UriMasker;

import kotlin.collections.CollectionsKt;

import org.apache.commons.io.IOUtils;

import app.debugview.DebugOverlayViewModel;
import app.debugview.TimeshiftManager;

import app.playlist.install.ChangeStats;

import v3.ChangeEvent;

import app.tvinput.tasks.DescribeFunction;






import app.archive.ArchiveWriter;

import app.auth.StatusMonitor;

import billing.BillingManager;



import java.io.File;
import java.io.InputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import by.rennelor.billing.BillingOperationException;
import org.slf4j.Logger;

/**
 * Bundles many small callbacks in one class; {@link #kind} selects the one to run.
 */
public final class CallbackRouter
        implements
        Function,
        Predicate,
        Traces.TraceErrorCallback,
        BiFunction,
        Traces.TraceResultCallback,
        SingleOnSubscribe,
        Consumer {

    /**
     * Selects the branch in every callback method; it is fixed at construction, so an instance
     * behaves the same way for its whole life.
     */
    public final int kind;

    /**
     * The shared kind 21 consumer: logs the result of a recording update.
     */
    public static final CallbackRouter METHOD_REFERENCE_FOR_ANALYZER = new CallbackRouter(21);

    /**
     * No check is made on kind: any value is accepted, and values without a case reach the default
     * branches.
     */
    public CallbackRouter(int kind) {
        this.kind = kind;
    }

    /**
     * Consumer entry point: kinds 0 to 27 each handle one logged event or resource, and every
     * other kind treats the value as ChangeStats.
     */
    @Override
    public void accept(Object o) {
        switch (kind) {
            case 0: {
                Throwable error = (Throwable) o;
                AnalyticsProcessor.LOG.error("Got error while processing analytics events\n", error);
                return;
            }
            case 1: {
                NameSource property = (NameSource) o;
                Analytics.userProperties().set(property.getName(), property.getValue());
                return;
            }
            case 2:
                // closeQuietly swallows any IOException from closing, so disposing the packer
                // never throws here.
                IOUtils.closeQuietly((ArchiveWriter.Packer) o);
                return;
            case 3: {
                ArchiveWriter.Packer handle = (ArchiveWriter.Packer) o;
                Logger log = ArchiveWriter.logger;
                ZipArchiveOutputStream machine = handle.zipOut;
                // Level 9 is the highest deflate compression level, so the archive is written
                // smallest at the cost of more CPU time.
                machine.setLevel(9);
                return;
            }
            case 4: {
                String status = (String) o;
                BillingManager.LOG.debug("Subscription status changed");
                return;
            }
            case 5: {
                List list = (List) o;
                Logger log = BillingManager.LOG;
                // Each history entry is rendered by DescribeFunction(1), and the results are
                // joined one per line before logging.
                String history = TextUtils.join("\n", Lists.transform(list, new DescribeFunction(1)));
                BillingManager.LOG.debug("Got history of subscription purchases: {}", history);
                return;
            }
            case 6: {
                Disposable session = (Disposable) o;
                BillingManager.LOG.trace("Connecting to billing");
                return;
            }
            case 7: {
                Disposable session = (Disposable) o;
                BillingManager.LOG.debug("Querying purchased subscriptions");
                return;
            }
            case 8: {
                List list = (List) o;
                Logger log = BillingManager.LOG;
                // Lists.transform returns a lazy view, so descriptions are built only when the
                // logger turns the list into text.
                List purchases = Lists.transform(list, new DescribeFunction(2));
                BillingManager.LOG.debug("Got purchased subscriptions: {}", purchases);
                return;
            }
            case 9: {
                Throwable error = (Throwable) o;
                BillingManager.LOG.error("Error while listening for fcm.register_purchase\n", error);
                return;
            }
            case 10: {
                List list = (List) o;
                BillingManager.LOG.trace("Got sku: {}", list);
                return;
            }
            case 11: {
                Purchase purchase = (Purchase) o;
                Logger log = BillingManager.LOG;
                String json = purchase.getOrderId();
                BillingManager.LOG.debug("Purchase available for registration: {}", json);
                return;
            }
            case 12: {
                Throwable error = (Throwable) o;
                BillingManager.LOG.error("Failed to register purchase\n", error);
                // Besides logging, the failure is forwarded to the analytics error hub.
                Analytics.hub().notifyError(error);
                return;
            }
            case 13: {
                PurchasesUpdatedResponse update = (PurchasesUpdatedResponse) o;
                Logger log = BillingManager.LOG;
                BillingResult result = update.getBillingResult();
                Object[] args = new Object[3];
                int responseCode = result.getResponseCode();
                args[0] = support.billing.BillingUtils.describeResponseCode(responseCode);
                args[1] = result.getDebugMessage();
                List purchases = update.getPurchases();
                // A null or empty purchase list prints " <empty>"; otherwise each purchase goes on
                // its own line after a leading newline, so two purchases give
                // "\n<first>\n<second>".
                args[2] = (purchases == null || purchases.isEmpty()) ? " <empty>"
                        : "\n" + TextUtils.join("\n", Lists.transform(purchases, new DescribeFunction(2)));
                BillingManager.LOG.debug("Got purchases update with status {}:{}. {}", args);
                return;
            }
            case 14: {
                // PRODUCT_FORMATTER turns each product into text, and the results are joined with
                // ", ".
                String products = TextUtils.join(", ", Lists.transform((List) o, BillingManager.PRODUCT_FORMATTER));
                BillingManager.LOG.debug("Got products:{}{}", " ", products);
                return;
            }
            case 15: {
                Boolean connected = (Boolean) o;
                Logger log = BillingManager.LOG;
                // Throws IllegalStateException when the emitted state is false, and a null value
                // fails on unboxing, so only true passes silently.
                Preconditions.checkState(connected, "Unexpected connection state: %b", connected);
                return;
            }
            case 16: {
                Throwable error = (Throwable) o;
                FirebaseSharedConfig.LOG.warn("Failed to fetch a config\n", error);
                Analytics.hub().notifyError(error);
                return;
            }
            case 17: {
                Throwable error = (Throwable) o;
                FcmManager.LOG.error("Error while processing token changes\n", error);
                Analytics.hub().notifyError(error);
                return;
            }
            case 18:
                // Closes the stream without letting an IOException escape.
                IOUtils.closeQuietly((InputStream) o);
                return;
            case 19: {
                Throwable error = (Throwable) o;
                TuneTable.log.error("Failed prefetch channels\n", error);
                Analytics.hub().notifyError(error);
                return;
            }
            case 20: {
                android.util.Pair pair = (android.util.Pair) o;
                Logger log = TuneTable.log;
                // The second element says where the info came from: true means cache and false
                // means DB; it must be a non-null Boolean.
                String source = ((Boolean) pair.second).booleanValue() ? "cache" : "DB";
                Object first = pair.first;
                TuneTable.log.debug("Got channel info update from {}: {}", source, first);
                return;
            }
            case 21: {
                PutResult result = (PutResult) o;
                CatchupRecorder.LOG.debug("Recording was updated with result: {}", result);
                return;
            }
            case 22: {
                Uri uri = (Uri) o;
                Logger log = PlayerSession.LOG;
                // The URI is passed through UriMasker before logging; cases 22 to 24 differ only
                // in the message that names where the base URL came from.
                Uri masked = UriMasker.maskUri(uri);
                PlayerSession.LOG.debug("Got flussonic base url {} from current playback", masked);
                return;
            }
            case 23: {
                Uri uri = (Uri) o;
                Logger log = PlayerSession.LOG;
                Uri masked = UriMasker.maskUri(uri);
                PlayerSession.LOG.debug("Got flussonic base url {} resolved from redirects", masked);
                return;
            }
            case 24: {
                Uri uri = (Uri) o;
                Logger log = PlayerSession.LOG;
                Uri masked = UriMasker.maskUri(uri);
                PlayerSession.LOG.debug("Got flussonic base url {} from existing src", masked);
                return;
            }
            case 25: {
                Throwable error = (Throwable) o;
                TimeshiftManager.LOG.error("Error while processing pds\n", error);
                return;
            }
            case 26: {
                Throwable error = (Throwable) o;
                TimeshiftManager.LOG.error("Error while processing timeshift\n", error);
                return;
            }
            case 27: {
                Throwable error = (Throwable) o;
                DebugOverlayViewModel.LOG.error("Error while processing view-model\n", error);
                return;
            }
            default: {
                // Any kind not listed above lands here and must receive ChangeStats; each counter
                // above zero emits its own event, so 3 changed channels and 0 changed programs
                // send only CHANNELS_CHANGED, and two zero counters send nothing.
                final ChangeStats archiveChanges = (ChangeStats) o;
                Analytics analytics = Analytics.instance;
                PublishRelay<Object> events = analytics.component.getObservable();
                if (archiveChanges.changedChannels() > 0) {
                    events.accept(ChangeEvent.CHANNELS_CHANGED);
                }
                if (archiveChanges.changedPrograms() > 0) {
                    events.accept(ChangeEvent.PROGRAMS_CHANGED);
                }
                return;
            }
        }
    }

    /**
     * BiFunction entry point: kind 13 returns the list and ignores the Boolean, 19 pairs a name
     * with a file, 23 builds an IidAndTokenValue, and every other kind ANDs two Booleans.
     */
    @Override
    public Object apply(Object o1, Object o2) {
        switch (kind) {
            case 13: {
                List list = (List) o1;
                Boolean ignored = (Boolean) o2;
                Logger log = BillingManager.LOG;
                return list;
            }
            case 19: {
                String name = (String) o1;
                File file = (File) o2;
                return new kotlin.Pair<>(name, file);
            }
            case 23: {
                String iid = (String) o1;
                String token = (String) o2;
                return new IidAndTokenValue(iid, token);
            }
            default: {
                Boolean first = (Boolean) o1;
                Boolean second = (Boolean) o2;
                Logger log = FcmManager.LOG;
                // Both arguments are unboxed, so a null throws NullPointerException; for example
                // true and false give false.
                return first && second;
            }
        }
    }

    /**
     * SingleOnSubscribe entry point: kind 24 requests the FCM token and every other kind requests
     * the Firebase Installations id, and each Task gets a completion listener and a cancel
     * listener that both hold the emitter.
     */
    @Override
    public void subscribe(SingleEmitter emitter) {
        switch (kind) {
            case 24: {
                FcmManager.LOG.debug("Requesting FCM token");
                FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                Task task = messaging.getToken();
                task.addOnCompleteListener(new ResultCompleteListener(emitter, 1))
                        .addOnCanceledListener(new CancelListener(emitter, 0));
                return;
            }
            default: {
                FcmManager.LOG.debug("Requesting IID token");
                FirebaseInstallations.getInstance().getId()
                        .addOnCompleteListener(new ResultCompleteListener(emitter, 2))
                        .addOnCanceledListener(new CancelListener(emitter, 1));
                return;
            }
        }
    }

    /**
     * Every kind writes the same success metric, 1 when error is null and 0 otherwise; the
     * branches differ only in which logger they read.
     */
    @Override
    public void onError(PerfTracer.PerfTrace target, Throwable error) {
        switch (kind) {
            case 7: {
                Logger log = StatusMonitor.LOG;
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
            case 10: {
                Logger log = BillingManager.LOG;
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
            case 15: {
                Logger log = BillingManager.LOG;
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
            case 18: {
                Logger log = BillingManager.LOG;
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
            default: {
                Logger log = FirebaseSharedConfig.LOG;
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
        }
    }

    /**
     * Records the success of a traced operation from its result; kinds 14 and 16 also record the
     * list size, so a list of 3 stores success 1 and a count of 3, while a null list stores
     * success 0 and no count.
     */
    @Override
    public void onResult(PerfTracer.PerfTrace target, Object info, Throwable error) {
        switch (kind) {
            case 14: {
                List list = (List) info;
                Logger log = BillingManager.LOG;
                boolean success = list != null;
                target.putMetric(R.string.fb_perf_success, success ? 1L : 0L);
                if (success) {
                    target.putMetric(R.string.fb_perf_billing_purchases_query_count, list.size());
                }
                return;
            }
            case 16: {
                List list = (List) info;
                Logger log = BillingManager.LOG;
                boolean success = list != null;
                target.putMetric(R.string.fb_perf_success, success ? 1L : 0L);
                if (success) {
                    target.putMetric(R.string.fb_perf_billing_sku_details_count, list.size());
                }
                return;
            }
            case 17: {
                Boolean result = (Boolean) info;
                Logger log = BillingManager.LOG;
                // A null result records no metric at all, so the trace gets no success value.
                if (result != null) {
                    target.putMetric(R.string.fb_perf_success, result.booleanValue() ? 1L : 0L);
                }
                return;
            }
            case 26: {
                String token = (String) info;
                Logger log = FcmManager.LOG;
                // These kinds ignore the token and judge success only by whether error is null.
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
            default: {
                String token = (String) info;
                Logger log = FcmManager.LOG;
                target.putMetric(R.string.fb_perf_success, error == null ? 1L : 0L);
                return;
            }
        }
    }

    /**
     * Predicate entry point: filters by a flag, by presence or by error type depending on kind;
     * kinds without a case expect a non-null Boolean.
     */
    @Override
    public boolean test(Object o) {
        // Read once before the switch because kinds 20 and 21 both compare against it.
        final SharedConfig2.State updated = SharedConfig2.State.STATE_UPDATED;
        switch (kind) {
            case 1:
                return ((ProgramDetails) o).isLive();
            case 2:
                return ((SourceEntry) o).isEnabled();
            case 3: {
                Pair pair = (Pair) o;
                Logger log = ArchiveWriter.logger;
                // Compares by reference with Boolean.TRUE, which an autoboxed true is; false or
                // null give false.
                return pair.second == Boolean.TRUE;
            }
            case 4: {
                Pair pair = (Pair) o;
                Logger log = ArchiveWriter.logger;
                return pair.first != null;
            }
            case 5: {
                Boolean value = (Boolean) o;
                Logger log = StatusMonitor.LOG;
                return value;
            }
            case 6:
                return ((Optional) o).isPresent();
            case 8: {
                Boolean value = (Boolean) o;
                Logger log = BillingManager.LOG;
                return value == Boolean.TRUE;
            }
            case 9: {
                Throwable error = (Throwable) o;
                Logger log = BillingManager.LOG;
                // A FirebaseFunctionsException passes unless its code has ordinal 5; any other
                // error passes only if it is a FirebaseNetworkException.
                if (error instanceof FirebaseFunctionsException) {
                    return ((FirebaseFunctionsException) error).getCode().ordinal() != 5;
                }
                return error instanceof FirebaseNetworkException;
            }
            case 11: {
                Boolean value = (Boolean) o;
                Logger log = BillingManager.LOG;
                return value == Boolean.TRUE;
            }
            case 12: {
                Throwable error = (Throwable) o;
                Logger log = BillingManager.LOG;
                if (error instanceof BillingOperationException) {
                    int code = ((BillingOperationException) error).errorCode;
                    // Only these three error codes pass; any other code, or any other exception
                    // type, gives false.
                    if (code == -3 || code == -1 || code == 2) {
                        return true;
                    }
                }
                return false;
            }
            case 20: {
                SharedConfig2.State state = (SharedConfig2.State) o;
                // True for every state other than cached and updated, null included.
                return !(state == SharedConfig2.State.STATE_CACHED
                        || state == updated);
            }
            case 21:
                // True only for the updated state.
                return (SharedConfig2.State) o == updated;
            default: {
                Boolean value = (Boolean) o;
                Logger log = FcmManager.LOG;
                return value;
            }
        }
    }

    /**
     * Converts Room rows into WorkInfo objects whatever the kind; a null list maps to null and an
     * empty list to an empty one.
     */
    @Override
    public Object apply(Object o1) {
        Iterable rows = (List) o1;
        ArrayList list;
        if (rows != null) {
            // rows is a List, so its size is used as the capacity; the 10 applies only to
            // non-collection iterables.
            list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (WorkSpec.WorkInfoPojo row : (Iterable<WorkSpec.WorkInfoPojo>) rows) {
                List<Data> progress = row.getProgress();
                // Only the first progress entry is kept, and Data.EMPTY is used when there is
                // none.
                Data latestProgress = !progress.isEmpty() ? progress.get(0) : Data.EMPTY;
                // Tags are copied into a new HashSet; UUID.fromString throws
                // IllegalArgumentException if the stored id is not in UUID form.
                list.add(new WorkInfo(UUID.fromString(row.getId()), row.getState(), new java.util.HashSet<>(row.getTags()), row.getOutput(),
                        latestProgress, row.getRunAttemptCount(), row.getGeneration()));
            }
        } else {
            list = null;
        }
        return list;
    }
}
