/*
 * Bundles many small Rx callbacks in one class, where the int given at construction picks the
 * branch each interface method runs. As a Consumer it mostly logs an item or an error, often also
 * reporting errors to Analytics.hub(), and it also empties a directory, triages undeliverable Rx
 * errors and closes readers. As a Predicate it negates a Boolean. As a Completable, Flowable,
 * Single or Observable transformer it wraps the upstream with tracing, error swallowing, M3U
 * parsing, grouping or scanning. One mode number means unrelated things in different methods, and
 * several branches build fresh instances with other modes, such as mode 0 as an error hook.
 */
package app.appcheck;

import app.tvcontent.ChannelPreviewsView;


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
import app.functions.ResultMapper;
import epg.StepMapper;
import checks.Assertions;
import com.tbruyelle.rxpermissions3.Permission;
import app.files.FunctionDispatcher;
import perf.PerfTracer;
import app.install.PermissionChecker;
import app.playlist.install.ProcessingFunction;
import app.epg.pipeline.EpgMapper;
import app.iptv.playlist.M3uParser;
import app.events.NetworkStatus;
import billing.BillingManager.PurchaseUpdate;
import rxutil.RxErrors;
import app.progress.ProgressCounters;
import app.tvinput.tasks.DispatchingCallback;
import com.google.common.base.Optional;
import androidx.work.WorkInfo;

import by.rennelor.iptv4atv.tvinput.work.PlaylistUpdateWorker;
import by.rennelor.iptv4atv.ui.billing.BillingLandingFragment;
import by.rennelor.iptv4atv.ui.context.ContextMenuFragmentContainer;
import by.rennelor.iptv4atv.ui.setup.SetupGatewayActivity;
import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;
import by.rennelor.mem.MemoryTrimWatcher;
import by.rennelor.playlist.m3u.M3uParseOperator;
import by.rennelor.soltedor.R;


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
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.functions.ObjectHelper;


import org.reactivestreams.Publisher;


import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;

/**
 * Many small callbacks in one class; {@link #mode} selects what each method does.
 */
@SuppressWarnings({"ALL", "unchecked", "DuplicateBranchesInSwitch", "rawtypes", "CanBeFinal"})
public final class DispatchingCallbacks implements
        Consumer,
        Predicate,
        ObservableTransformer,
        FlowableTransformer,
        SingleTransformer,
        CompletableTransformer {

    // Set once in the constructor and read by every method; a value with no matching case makes
    // accept do nothing, makes test and the Completable, Flowable and Single apply methods take
    // their default branch, and makes the Observable apply throw.
    public final int mode;

    public DispatchingCallbacks(int mode) {
        this.mode = mode;
    }


    // Casts o to the type the current mode expects, so a non-null item of another type raises
    // ClassCastException before anything is logged.
    @Override
    public void accept(Object o) {
        switch (mode) {
            case 0: {
                Throwable error = (Throwable) o;
                // Logs and reports the error; the Completable default branch and Observable mode 1
                // below use this mode as their error hook.
                PreviewChannels.logger.error("Got error\n", error);
                Analytics.hub().notifyError(error);
                break;
            }

            case 1: {
                ChannelPreviewsView channelPreviewsView = (ChannelPreviewsView) o;
                // Only warns; a channel that is still not browsable is left as it is.
                if (!channelPreviewsView.isBrowsable()) {
                    final Long id = channelPreviewsView.getRowId();
                    PreviewChannels.logger.warn("Previews channel {} is still not-browsable", id);
                }
                break;
            }

            case 2: {
                Throwable t = (Throwable) o;
                final Logger logger = LoggerFactory.getLogger("JtvTasksProducer");
                // The throwable is not passed to the logger, so only the fixed message is recorded
                // and the error is otherwise dropped.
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
                // An absent Optional is logged as a dash; a present one must hold a
                // WorkInfo.State.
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
                // Reports to analytics only; nothing is written to the log in this mode.
                Analytics.hub().notifyError(throwable);
                break;
            }

            case 8: {
                final List skuDetails = (List) o;
                // TextUtils.join writes each element's toString on its own line.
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
                // Logs "alive" for true and "not responding" for false; a null Boolean throws on
                // unboxing.
                ContextMenuFragmentContainer.LOG.debug("{} is {}", "IptvTvInputService",
                        isAlive
                                ? "alive"
                                : "not responding");
                break;
            }

            case 11: {
                final Throwable throwable = (Throwable) o;
                // The log line names only the fetched key; the error itself goes to analytics, not
                // to the log.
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
                // A null file is allowed and simply skipped after the debug line.
                if (file != null) {
                    try {
                        // The directory is emptied first because File.delete removes only empty
                        // directories; a plain file skips this step.
                        if (file.isDirectory()) {
                            FileUtils.cleanDirectory(file);
                        }
                    } catch (Exception e) {
                        // deletion is best effort
                    }
                    try {
                        // The boolean result of delete is ignored, so a failed deletion goes
                        // unreported.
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
                    level = trimEvent.getLevel();
                } catch (OutOfMemoryError e) {
                    // no memory left even to inspect the event
                    break;
                }
                final Logger logger = MemoryTrimWatcher.LOG;

                try {
                    // Only these three pressure levels log at warn; every other level logs the
                    // same message and stats at debug.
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
                // Unwraps one UndeliverableException layer so the checks test the real cause while
                // the logs still get the wrapper; for example an UndeliverableException around an
                // IOException takes the first branch and is only logged.
                final Throwable cause = error instanceof UndeliverableException
                        ? error.getCause()
                        : error;

                if (cause instanceof IOException) {
                    // fine, irrelevant IO problems
                    try {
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
                    // Read before the null-pointer check, but used only in that branch.
                    final Thread.UncaughtExceptionHandler currentHandler = Thread.currentThread().getUncaughtExceptionHandler();

                    // Only a NullPointerException cause is passed on to the current thread's
                    // uncaught-exception handler, and the original error, wrapper included, is
                    // what that handler receives.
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
                        try {
                            logger.warn("Undeliverable exception received. Ignore.\n", error);
                        } catch (OutOfMemoryError e) {
                            // logging is best effort under memory pressure
                        }
                        // Every other cause is logged, reported to analytics and then dropped, so
                        // the Rx error hook returns normally.
                        Analytics.hub().notifyError(error);
                    }
                }
                break;
            }

            case 19: {
                final BufferedReader reader = (BufferedReader) o;
                // closeQuietly swallows any IOException from close and accepts a null reader, so
                // this consumer can run as a cleanup step without failing.
                IOUtils.closeQuietly(reader);
                break;
            }
        }
    }

    // Negates the Boolean in every mode, since case 3 and the default do the same: true gives
    // false and false gives true. A null value throws on unboxing.
    @Override
    public boolean test(Object param1) {
        switch (mode) {
            case 3: {
                final Boolean shouldRecover = (Boolean) param1;
                return !shouldRecover;
            }
            default: {
                final Boolean value = (Boolean) param1;
                return !value;
            }
        }
    }

    // Modes 0 to 2 wrap the upstream in a trace named by a string resource, each with a
    // CallbackRouter of a different mode; any other mode swallows errors.
    @Override
    public CompletableSource apply(Completable upstream) {

        switch (mode) {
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
                // Any error is logged and reported through accept mode 0 and then turned into
                // normal completion, so downstream never sees the failure.
                final Completable shared = upstream.doOnError(new DispatchingCallbacks(0)).onErrorComplete();
                return shared;
            }
        }
    }

    @Override
    public Publisher apply(Flowable upstream) {

        switch (mode) {
            case 0: {
                // autoConnect(2) subscribes to upstream once, and only after both the parser and
                // the segment step below have subscribed. With one subscriber nothing is emitted.
                Flowable shared = upstream.publish()
                        .autoConnect(2);
                final LimitEntriesLogger logger = new LimitEntriesLogger("M3uParserRx", 20);
                // Both branches read the same published stream: this one reduces the lines to a
                // Single of parsed channels, the next turns them into segments.
                final Single parsedChannels = (Single) shared
                        .to(new EpgMapper(logger, 3));

                // Mode 4 falls to the default branch below, which parses the lines into segments.
                final Flowable segments = shared
                        .compose(new DispatchingCallbacks(4));

                final FunctionDispatcher combiner = new FunctionDispatcher(3);
                final Publisher[] sources = {parsedChannels.toFlowable(), segments};
                final int bufferSize = Flowable.bufferSize();
                // Throws IllegalArgumentException if the configured buffer size is zero or
                // negative.
                ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                // combineLatest emits only once both sources have emitted, so segments that arrive
                // before the parsed channels are overwritten by later ones and only the last of
                // them is paired; with delayed errors, a failure in one source is held until the
                // other finishes.
                final Flowable combined = Flowable.combineLatestArrayDelayError(sources, combiner, bufferSize);
                // Each call gets its own parse state, shared by all subscribers of the returned flow.
                final M3uParser.ParserState state = new M3uParser.ParserState();
                // Each combined value is expanded by StepMapper(6) into a publisher, and the items
                // of those publishers are merged into the result.
                return combined.flatMap(new StepMapper(state, 6));
            }

            default: {
                // The lines come trimmed already, so the M3U parse operator is lifted over them as
                // they are.
                return upstream.lift(new M3uParseOperator());
            }
        }
    }

    // Modes 0 and 1 add a trace named by a string resource, mode 2 returns the upstream unchanged,
    // and any other mode flatMaps each success through ProcessingFunction(25).
    @Override
    public SingleSource apply(Single upstream) {
        switch (mode) {
            case 0: {
                final Single shared = upstream
                        .compose(Traces.tracedSingle(R.string.fb_perf_tune_channels_prefetch,
                                new app.tvinput.DispatchAdapter(4)));
                return shared;
            }

            case 1: {
                final Single shared = upstream
                        .compose(Traces.tracedSingle(R.string.fb_perf_tune_channel_lookup,
                                new app.tvinput.DispatchAdapter(3)));
                return shared;
            }

            case 2: {
                final Single shared = upstream;

                return shared;
            }

            default: {
                return upstream.flatMap(new ProcessingFunction(25));
            }
        }
    }

    @Override
    public ObservableSource apply(Observable upstream) {

        switch (mode) {
            case 0: {
                // Errors are logged under NetworkStatus and the stream then completes, so
                // subscribers see a quiet end instead of onError.
                final Observable shared = upstream
                        .doOnError(RxErrors.logErrors(NetworkStatus.class))
                        .onErrorComplete();
                return shared;
            }

            case 1: {
                // Errors are logged and reported through accept mode 0 but still reach downstream.
                final Observable tag = upstream
                        .doOnError(new DispatchingCallbacks(0));

                // Items are compared by the key from ResultMapper(0) using equals().
                final Observable distinct = tag.distinctUntilChanged(
                        new ResultMapper(0));

                // Building ObservableMap directly applies ResultMapper(1) to each distinct item,
                // the same as calling map on it.
                final ObservableSource shared = new ObservableMap<>(distinct,
                        new ResultMapper(1));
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
                // The trace and its observer are created once per apply call, so every
                // subscription to the returned stream shares them.
                final PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_billing_sku_details);
                final Traces.TraceSingleObserver tracedCall = new Traces.TraceSingleObserver<>(trace, router);
                final Observable shared = upstream
                        .compose(new DispatchAdapter(0, trace, tracedCall));
                return shared;
            }

            case 4: {
                // Splits items into groups by the key from ResultMapper(25); ResultMapper(26)
                // turns each group into a stream, and their items are merged.
                Observable shared = upstream.groupBy(new ResultMapper(25))
                        .flatMap(new ResultMapper(26));
                return shared;
            }

            case 5: {
                final DispatchingCallbacks onError = new DispatchingCallbacks(2);
                final Observable peeked = upstream.doOnError(onError);
                final Observable empty = Observable.empty();
                if (empty == null) {
                    throw new NullPointerException("next is null");
                }
                // Errors are logged by accept mode 2 and then replaced by an empty stream, so the
                // result completes normally.
                return peeked.onErrorResumeWith(empty);
            }

            case 6: {
                final ProgressCounters totals = new ProgressCounters();
                final DispatchingCallback accumulator = new DispatchingCallback(17);
                // Every subscription receives the same ProgressCounters instance as its seed.
                final Observable shared = upstream.scanWith(
                        () -> totals, accumulator);
                return shared;
            }

            default:
                // Unlike the other apply methods, an unknown mode fails here when the transformer
                // is applied rather than falling back to a default.
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
    }
}
