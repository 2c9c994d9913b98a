package app.appcheck;

import app.tvcontent.ChannelPreviewsView;

import com.google.firebase.messaging.ProtoEncoderDoNotUse;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import analytics.Analytics;
import app.core.CallbackRouter;
import app.dispatch.PreviewChannels;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import app.memory.MemoryTrimEventBase;
import app.memory.TrimLevel;
import app.rx.RxErrorLog;
import app.tracing.Traces;
import app.tvinput.TuneCallback;
import appinfo.AppInfo;
import auth.Token;
import auth.TokenPair;
import billing.BillingFunction;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.android.datatransport.Transformer;
import com.google.firebase.encoders.proto.ProtobufEncoder;
import epg.StepMapper;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.concurrent.UiExecutor;
import checks.Assertions;
import com.tbruyelle.rxpermissions3.Permission;
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse;
import merge.CombineFunction;
import parse.ParseFunction;
import perf.PerfTracer;
import app.install.PermissionChecker;
import pipeline.PipelineMapper;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.LibraryVersion;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import playlistrx.ParseConverter;
import playlistrx.ParseMapper;
import progress.ParseProgress;
import purchase.PurchaseEvent;
import billing.BillingManager.PurchaseUpdate;
import rxutil.RxErrors;
import com.google.firebase.auth.GetTokenResult;
import stats.Totals;
import steps.StepFunction;
import com.google.common.base.Optional;
import com.google.protobuf.MessageLite;
import androidx.work.WorkInfo;

import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer;
import by.rennelor.iptv4atv.ui.setup.SetupGatewayActivity;
import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;
import by.rennelor.mem.MemoryTrimWatcher;
import by.rennelor.playlist.m3u.M3uParseOperator;
import by.rennelor.soltedor.R;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.internal.api.FirebaseNoSignedInUserException;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.CompletableTransformer;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;

import okhttp3.Dns;

import org.reactivestreams.Publisher;


import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;
import io.reactivex.rxjava3.internal.operators.observable.ObservableFlattenIterable;

/**
 * Many small callbacks in one class; {@link #mode} selects what each method does.
 */
@SuppressWarnings({"ALL", "unchecked", "DuplicateBranchesInSwitch", "rawtypes", "CanBeFinal"})
public final class DispatchingCallbacks implements
        Continuation,
        Consumer,
        Function,
        Transformer,
        SuccessContinuation,
        BiFunction,
        Dns,
        Predicate,
        ObservableTransformer,
        ComponentFactory,
        FlowableTransformer,
        SingleTransformer,
        CompletableTransformer {

    public final int mode;

    // The mode is fixed for the instance's life, and a mode a method does not list falls to that
    // method's default branch. Each branch casts its argument, so a value of the wrong type for
    // the mode throws ClassCastException.
    public DispatchingCallbacks(int mode) {
        this.mode = mode;
    }


    @Override
    public void accept(Object o) {
        switch (mode) {
            case 0: {
                Throwable error = (Throwable) o;
                PreviewChannels.logger.error("Got error\n", error);
                Analytics.hub().notifyError(error);
                break;
            }

            case 1: {
                ChannelPreviewsView channelPreviewsView = (ChannelPreviewsView) o;
                if (!channelPreviewsView.isBrowsable()) {
                    final Long id = channelPreviewsView.getRowId();
                    PreviewChannels.logger.warn("Previews channel {} is still not-browsable", id);
                }
                break;
            }

            case 2: {
                Throwable t = (Throwable) o;
                final Logger logger = LoggerFactory.getLogger("JtvTasksProducer");
                logger.error("Error while parsing JTV. Ignore.");
                break;
            }

            case 3: {
                final androidx.work.ListenableWorker.Result result = (androidx.work.ListenableWorker.Result) o;
                PlaylistUpdateWorker.LOG.debug("Scheduled work finished with: {}", result);
                break;
            }

            case 4: {
                final Optional op = (Optional) o;
                // The value is read only on success. A failed result logs "-".
                String message = op.isPresent()
                        ? ((WorkInfo.State) op.get()).toString()
                        : "-";
                PlaylistUpdateWorker.LOG.debug("Work is {}", message);
                break;
            }

            case 5: {
                final Permission permissionResult = (Permission) o;
                PermissionChecker.logger.debug("Permission checked: {}", permissionResult);
                break;
            }

            case 6: {
                final Throwable throwable = (Throwable) o;
                PermissionChecker.logger.error("Failed to request permission\n", throwable);
                break;
            }

            case 7: {
                final Throwable throwable = (Throwable) o;
                Analytics.hub().notifyError(throwable);
                break;
            }

            case 8: {
                final List skuDetails = (List) o;
                BillingLandingFragment.LOG.debug("Got subscriptions:\n{}", TextUtils.join("\n", skuDetails));
                break;
            }

            case 9: {
                final Throwable throwable = (Throwable) o;
                BillingLandingFragment.LOG.error("Failed to retrieve subscriptions.\n", throwable);
                break;
            }

            case 10: {
                final Boolean isAlive = (Boolean) o;
                ContextMenuFragmentContainer.LOG.debug("{} is {}", "IptvTvInputService",
                        isAlive
                                ? "alive"
                                : "not responding");
                break;
            }

            case 11: {
                final Throwable throwable = (Throwable) o;
                SetupGatewayActivity.LOG.error("Got error while fetching {}", "cfg_setup");
                Analytics.hub().notifyError(throwable);
                break;
            }

            case 12: {
                Throwable throwable = (Throwable) o;
                SetupLandingFragment.LOG.error("Failed to delete okhttp cache. Ignore.", throwable);
                Analytics.hub().notifyError(throwable);
                break;
            }

            case 13: {
                Throwable throwable = (Throwable) o;
                SetupLandingFragment.LOG.error("Failed to delete content resources copies. Ignore.", throwable);
                Analytics.hub().notifyError(throwable);
                break;
            }

            case 14: {
                File file = (File) o;
                SetupLandingFragment.LOG.debug("Deleting epg cache directory: {}", file);
                // A null file is logged and otherwise ignored.
                if (file != null) {
                    try {
                        // Only a directory is emptied first, because File.delete cannot remove a
                        // non-empty directory.
                        if (file.isDirectory()) {
                            FileUtils.cleanDirectory(file);
                        }
                    } catch (Exception e) {
                        // deletion is best effort
                    }
                    // Deletion is tried even if emptying failed. Its boolean result is not
                    // checked, so a leftover entry goes unreported.
                    try {
                        file.delete();
                    } catch (Exception e) {
                        // deletion is best effort
                    }
                }
                break;
            }

            case 15: {
                Throwable throwable = (Throwable) o;
                SetupLandingFragment.LOG.error("Failed to delete epg cache. Ignore.", throwable);
                Analytics.hub().notifyError(throwable);
                break;
            }

            case 16: {
                final MemoryTrimEventBase trimEvent = (MemoryTrimEventBase) o;
                final TrimLevel level;
                try {
                    // Reading the level can itself throw OutOfMemoryError. The event is then
                    // dropped without any logging.
                    level = trimEvent.getLevel();
                } catch (OutOfMemoryError e) {
                    // no memory left even to inspect the event
                    break;
                }
                final Logger logger = MemoryTrimWatcher.LOG;

                try {
                    // RUNNING_CRITICAL, COMPLETE and RUNNING_LOW log at warn, and every other
                    // level at debug.
                    if (level == TrimLevel.RUNNING_CRITICAL
                            || level == TrimLevel.COMPLETE
                            || level == TrimLevel.RUNNING_LOW) {
                        logger.warn("onTrimMemory: {} ({}). Stats:\n{}", level.value, level, trimEvent.getMemoryStats());
                    } else {
                        logger.debug("onTrimMemory: {} ({}). Stats:\n{}", level.value, level, trimEvent.getMemoryStats());
                    }
                } catch (OutOfMemoryError e) {
                    // logging is best effort under memory pressure
                }
                break;
            }

            case 17: {
                final Configuration config = (Configuration) o;
                MemoryTrimWatcher.LOG.trace("onConfigurationChanged: {}", config);
                break;
            }

            case 18: {
                final Throwable error = (Throwable) o;
                final Logger logger = RxErrorLog.LOG;
                // An UndeliverableException is unwrapped so the decision rests on the underlying
                // cause. The logged and forwarded error stays the wrapper.
                final Throwable cause = error instanceof UndeliverableException
                        ? error.getCause()
                        : error;

                // IO and interruption causes are only logged. They are never recorded to analytics
                // or rethrown.
                if (cause instanceof IOException) {
                    // fine, irrelevant IO problems
                    try {
                        // Each log call catches OutOfMemoryError, so a failed log line never stops
                        // the branch from finishing its handling.
                        logger.warn("Got undeliverable IO exception. Safe to ignore\n", error);
                    } catch (OutOfMemoryError e) {
                        // logging is best effort under memory pressure
                    }
                } else if (cause instanceof InterruptedException) {
                    // fine, some interrupted state
                    try {
                        logger.warn("Got undeliverable interrupted exception. Safe to ignore\n", error);
                    } catch (OutOfMemoryError e) {
                        // logging is best effort under memory pressure
                    }
                } else {
                    // The handler is read once. If the thread has none, a NullPointerException
                    // cause ends up only in the log.
                    final Thread.UncaughtExceptionHandler currentHandler = Thread.currentThread().getUncaughtExceptionHandler();

                    // A NullPointerException cause is handed to the thread's uncaught handler,
                    // which normally ends the process, instead of being recorded.
                    if (cause instanceof NullPointerException) {
                        // that's likely a bug in the application
                        try {
                            logger.warn("Got undeliverable exception which looks like bug in application. Die.");
                        } catch (OutOfMemoryError e) {
                            // logging is best effort under memory pressure
                        }
                        if (currentHandler != null) {
                            currentHandler.uncaughtException(Thread.currentThread(), error);
                        }
                    } else {
                        // Every other cause is logged and recorded, and processing continues.
                        try {
                            logger.warn("Undeliverable exception received. Ignore.\n", error);
                        } catch (OutOfMemoryError e) {
                            // logging is best effort under memory pressure
                        }
                        Analytics.hub().notifyError(error);
                    }
                }
                break;
            }

            case 19: {
                final BufferedReader reader = (BufferedReader) o;
                IOUtils.closeQuietly(reader);
                break;
            }

            case 20: {
                final Throwable throwable = (Throwable) o;
                Log.e("FIAM.Headless", "Impression store write failure");
                break;
            }

            case 21: {
                final Throwable throwable = (Throwable) o;
                Log.e("FIAM.Headless", "Rate limiter client write failure");
                break;
            }

            case 22: {
                final String event = (String) o;
                Assertions.debug("Event Triggered: " + event);
                break;
            }

            case 23: {
                final FetchEligibleCampaignsResponse fetchResult = (FetchEligibleCampaignsResponse) o;
                Assertions.debug("Fetched from cache");
                break;
            }

            case 24: {
                final Throwable throwable = (Throwable) o;
                Assertions.error("Cache read error: " + throwable.getMessage());
                break;
            }

            case 25: {
                final Throwable throwable = (Throwable) o;
                Assertions.error("Impressions store read fail: " + throwable.getMessage());
                break;
            }

            case 26: {
                final Boolean isRateLimited = (Boolean) o;
                Assertions.warn("App foreground rate limited ? : " + isRateLimited);
                break;
            }

            case 27: {
                final Throwable throwable = (Throwable) o;
                Assertions.error("Cache write error: " + throwable.getMessage());
                break;
            }

            case 28: {
                final FetchEligibleCampaignsResponse fetchResult = (FetchEligibleCampaignsResponse) o;
                // Locale.US keeps the count in ASCII digits whatever the device locale.
                Assertions.warn(String.format(Locale.US, "Successfully fetched %d messages from backend", fetchResult.getMessagesList().size()));
                break;
            }

            default: {
                final Throwable throwable = (Throwable) o;
                Assertions.error("Service fetch error: " + throwable.getMessage());
                break;
            }
        }
    }

    @Override
    public boolean test(Object param1) {
        switch (mode) {
            // Mode 3 and the default both negate the flag. A null Boolean throws
            // NullPointerException on unboxing.
            case 3: {
                final Boolean shouldRecover = (Boolean) param1;
                return !shouldRecover;
            }
            case 4: {
                Token token = (Token) param1;
                // Both the token string and the user id must be non-empty. TextUtils.isEmpty
                // treats null as empty, but a null user throws.
                return !TextUtils.isEmpty(token.getToken()) && !TextUtils.isEmpty(token.getUser().getId());
            }

            default: {
                final Boolean value = (Boolean) param1;
                return !value;
            }
        }
    }

    @Override
    public Object apply(Object value) {
        switch (mode) {
            case 6:
                // The cast only checks the type; the same array is returned.
                return (byte[]) value;

            case 9: {
                MessagingClientEventExtension event = (MessagingClientEventExtension) value;
                ProtobufEncoder encoder = ProtoEncoderDoNotUse.ENCODER;
                // The encoder writes into memory. If it throws IOException, the bytes written so
                // far are returned, possibly none.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try {
                    encoder.encode(event, stream);
                } catch (IOException e) {
                    // an in-memory stream is not expected to fail
                }
                return stream.toByteArray();
            }
            default:
                return ((MessageLite) value).toByteArray();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {

        // A null hostname is reported as UnknownHostException, so callers handle a single failure
        // type.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        } else {
            InetAddress[] addresses;
            try {
                addresses = InetAddress.getAllByName(hostname);
            } catch (NullPointerException e) {
                UnknownHostException wrapper = new UnknownHostException("Broken system behaviour for dns lookup of ".concat(hostname));
                wrapper.initCause(e);
                throw wrapper;
            }
            // Arrays.asList gives a fixed-size list backed by the array, so adding or removing
            // throws.
            return Arrays.asList(addresses);
        }
    }

    @Override
    public CompletableSource apply(Completable upstream) {

        switch (mode) {
            // Modes 0 to 2 differ only in the trace name resource and the router mode wrapped in
            // the traced completable.
            case 0: {
                final Completable shared = upstream.compose(Traces.tracedCompletable(
                        R.string.fb_perf_billing_inapp_messages_check,
                        new CallbackRouter(10)
                ));
                return shared;
            }

            case 1: {
                final Completable shared = upstream.compose(Traces.tracedCompletable(
                        R.string.fb_perf_billing_purchase_register,
                        new CallbackRouter(18)
                ));

                return shared;
            }

            case 2: {
                final Completable shared = upstream.compose(Traces.tracedCompletable(
                        R.string.fb_perf_billing_purchase_start,
                        new CallbackRouter(15)
                ));
                return shared;
            }

            default: {
                // Errors are logged and recorded through mode 0 of accept, then swallowed, so
                // downstream always sees completion.
                final Completable shared = upstream.doOnError(new DispatchingCallbacks(0)).onErrorComplete();
                return shared;
            }
        }
    }

    /**
     * {@link SuccessContinuation#then(Object)}
     */
    @Override
    public Task then(Object result) {
        switch (mode) {
            // Both modes ignore the result and return an already completed task holding null.
            case 11: {
                final com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse update = (com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse) result;
                return Tasks.forResult(null);
            }

            default: {
                final ConfigContainer configResponse = (ConfigContainer) result;
                return Tasks.forResult(null);
            }
        }
    }

    /**
     * {@link Continuation#then(Task)}
     */
    @Override
    public Object then(Task task) throws Exception {
        switch (mode) {
            case 1: {
                String token;
                // A failure with no signed-in user continues with a null token. Any other failure
                // is rethrown and fails the returned task.
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    if (!(exception instanceof FirebaseNoSignedInUserException)) {
                        throw exception;
                    }
                    // no signed-in user: continue without a token
                    token = null;
                } else {
                    token = ((GetTokenResult) task.getResult()).getToken();
                }
                return token;
            }

            case 7: {
                return 403;
            }

            default:
                return -1;
        }
    }

    @Override
    public Object apply(Object t1, Object t2) {
        // The first argument becomes the pair's first element and the second its second, so
        // argument order matters.
        String client = (String) t1;
        AppInfo token = (AppInfo) t2;
        return new TokenPair(client, token);
    }

    @Override
    public Publisher apply(Flowable upstream) {

        switch (mode) {
            case 0: {
                // autoConnect(2) subscribes to upstream once, and only after both the parser and
                // the filter below have subscribed. With one subscriber nothing is emitted.
                Flowable shared = upstream.publish()
                        .autoConnect(2);
                // The logger keeps at most 20 entries.
                final LimitEntriesLogger logger = new LimitEntriesLogger("M3uParserRx", 20);
                final Single parsedChannels = (Single) shared
                        .to(new ParseConverter(logger, 3));

                // The filter reuses test mode 4, so an item passes only with a non-empty token and
                // user id.
                final Flowable filtered = shared
                        .filter(new DispatchingCallbacks(4));

                final CombineFunction combiner = new CombineFunction(3);
                final Publisher[] sources = {parsedChannels.toFlowable(), filtered};
                final int bufferSize = Flowable.bufferSize();
                // Throws if the buffer size is not positive.
                ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                // The combined flow emits only after both sources have produced a value. The true
                // flag holds errors back until both sources end.
                final Flowable combined = Flowable.combineLatestArrayDelayError(sources, combiner, bufferSize);
                // Each call gets its own counter, shared by all subscribers of the returned flow.
                final ParseProgress.Counter counter = new ParseProgress.Counter();
                return combined.flatMap(new StepMapper(counter, 6));
            }

            case 1: {
                return upstream.map(new TuneCallback(24))
                        .flatMap(new PipelineMapper(2));
            }

            case 2: {
                return upstream.map(new StepFunction(6))
                        .flatMap(new PipelineMapper(15));
            }

            case 3: {
                return upstream.map(new StepFunction(16))
                        .flatMap(new ParseMapper(4));
            }

            default: {
                // Each item is mapped before the M3U parse operator is lifted over the flow.
                final Flowable mapped = upstream.map(new ParseFunction(20));
                return mapped.lift(new M3uParseOperator());
            }
        }
    }

    @Override
    public SingleSource apply(Single upstream) {
        switch (mode) {
            case 0: {
                final Single shared = upstream
                        .compose(Traces.tracedSingle(R.string.fb_perf_tune_channels_prefetch,
                                new TuneCallback(4)));
                return shared;
            }

            case 1: {
                final Single shared = upstream
                        .compose(Traces.tracedSingle(R.string.fb_perf_tune_channel_lookup,
                                new TuneCallback(3)));
                return shared;
            }

            case 2: {
                // Mode 2 returns upstream unchanged, with no tracing.
                final Single shared = upstream;

                return shared;
            }

            default: {
                return upstream.map(new PipelineMapper(25));
            }
        }
    }

    @Override
    public ObservableSource apply(Observable upstream) {

        switch (mode) {
            case 0: {
                // Errors are logged with the event type and swallowed, so the stage ends normally.
                final Observable shared = upstream
                        .doOnError(RxErrors.logErrors(PurchaseEvent.class))
                        .onErrorComplete();
                return shared;
            }

            case 1: {
                // Errors are logged and recorded here but still propagate past the distinct step.
                final Observable tag = upstream
                        .doOnError(new DispatchingCallbacks(0));

                // Items are compared by the key from BillingFunction(0) using equals().
                final Observable distinct = tag.distinctUntilChanged(
                        new BillingFunction(0));

                final ObservableSource shared = new ObservableMap<>(distinct,
                        new BillingFunction(1));
                return shared;
            }

            case 2: {
                final Observable shared = upstream
                        .doOnError(RxErrors.logErrors(PurchaseUpdate.class))
                        .onErrorComplete();

                return shared;
            }

            case 3: {
                final CallbackRouter router = new CallbackRouter(16);
                final PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_billing_sku_details);
                // The same trace instance goes to both the traced call and the error callback.
                final Traces.TraceSingleObserver tracedCall = new Traces.TraceSingleObserver<>(trace, router);
                final Observable shared = upstream
                        .doOnError(new TraceCallbacks(0, trace, tracedCall));
                return shared;
            }

            case 4: {
                Observable shared = upstream.map(new BillingFunction(25))
                        .filter(new BillingFunction(26));
                return shared;
            }

            case 5: {
                // Errors are logged by accept mode 2, then replaced by the empty stage, so a
                // failing upstream ends empty instead of failing.
                final DispatchingCallbacks onError = new DispatchingCallbacks(2);
                final Observable peeked = upstream.doOnError(onError);
                final Observable empty = Observable.empty();
                // A missing fallback fails here at composition time.
                if (empty == null) {
                    throw new NullPointerException("next is null");
                }
                return peeked.onErrorResumeWith(empty);
            }

            case 6: {
                final Totals totals = new Totals();
                final StepFunction accumulator = new StepFunction(17);
                // Every subscription receives the same Totals instance as its seed.
                final Observable shared = upstream.scanWith(
                        () -> totals, accumulator);
                return shared;
            }

            default: {
                ObservableSource shared = new ObservableFlattenIterable<>(upstream, new ParseFunction(18));

                return shared;
            }
        }
    }

    @Override
    public Object create(ComponentContainer container) {
        switch (mode) {
            case 1:
                return ExecutorsRegistrar.BG_EXECUTOR.get();
            case 2:
                return ExecutorsRegistrar.BLOCKING_EXECUTOR.get();
            case 3:
                return ExecutorsRegistrar.LITE_EXECUTOR.get();
            case 4:
                return UiExecutor.INSTANCE;
            case 10: {
                // The set holds every VersionInfo registered in the container and may be empty.
                Set versions = container.setOf(LibraryVersion.class);
                // Double-checked creation: the second read inside the lock makes concurrent first
                // calls share one registry.
                GlobalLibraryVersionRegistrar registry = GlobalLibraryVersionRegistrar.INSTANCE;
                if (registry == null) {
                    synchronized (GlobalLibraryVersionRegistrar.class) {
                        registry = GlobalLibraryVersionRegistrar.INSTANCE;
                        if (registry == null) {
                            registry = new GlobalLibraryVersionRegistrar();
                            GlobalLibraryVersionRegistrar.INSTANCE = registry;
                        }
                    }
                }
                return new DefaultUserAgentPublisher(versions, registry);
            }
            default:
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }
}
