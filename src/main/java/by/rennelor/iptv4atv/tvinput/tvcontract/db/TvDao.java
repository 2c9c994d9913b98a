/*
 * Wraps content-resolver access to the TV contract tables: blocking deletes (by uri, by single
 * operation, or in a batch), reactive StorIO reads that return RxJava Singles, inserts and updates
 * through the resolvers a TableDefinition carries, and a check that the TV provider answers at
 * all. The Single-returning methods share the StorIO instance from the app component, while the
 * blocking ones use the context's ContentResolver directly. isInsertUri and isRowUri decide which
 * uris each method accepts: a bare table uri such as channel for inserts, and table/id such as
 * channel/5 for row reads and updates. Every delete failure goes through deleteException, which
 * picks a message from the kind of uri.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.Arrays;

import callables.OperationCallable;

import checks.Assertions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;

import consumers.LambdaConsumer;

import com.pushtorefresh.storio3.internal.Environment;

import functions.ValueFunction;

import com.pushtorefresh.storio3.contentresolver.operations.get.PreparedGetListOfObjects;
import com.pushtorefresh.storio3.contentresolver.operations.get.PreparedGetObject;
import com.pushtorefresh.storio3.contentresolver.operations.get.PreparedGetCursor;
import com.pushtorefresh.storio3.contentresolver.operations.get.GetResolver;

import com.pushtorefresh.storio3.contentresolver.operations.put.PutResolver;

import app.playlist.install.ProcessingFunction;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import io.reactivex.rxjava3.internal.operators.single.SingleFlatMap;
import io.reactivex.rxjava3.internal.operators.single.SingleMap;
import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import predicates.UriPredicate;

import com.pushtorefresh.storio3.contentresolver.operations.put.PreparedPutObject;

import com.pushtorefresh.storio3.contentresolver.queries.Query;

import com.pushtorefresh.storio3.contentresolver.operations.internal.RxJavaUtils;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;


import app.tvinput.tasks.DispatchingCallback;

import app.util.StringUtils;

import app.tvcontent.ChannelUris;
import app.tvcontent.Table;
import app.tvcontent.TableDefinition;

import app.util.ContentResolverUtils;
import app.util.Stopwatch;

import validation.ChannelValidator;

/**
 * Basic CRUD operations for TV-contract.
 */
public final class TvDao {

    public static final Logger log = LoggerFactory.getLogger("TvDao");

    /**
     * Second name for the same logger instance as log.
     */
    public static final Logger LOG = log;

    /**
     * Thrown when deleting rows fails.
     */
    public static class DeleteException extends Exception {

        /**
         * Exception(String) takes no cause, so the cause is attached afterwards with initCause,
         * which may only be called once per throwable.
         */
        public DeleteException(String message, Throwable cause) {
            super(message);
            initCause(cause);
        }
    }

    /**
     * Deletes a set of rows using provided uris
     */
    public static ImmutableList deleteBatch(List deleteUris) throws DeleteException {
        // Fails fast off a worker thread, because applyAll below blocks on the provider.
        Assertions.assertWorkerThread();

        final ContentResolver cr = Analytics.context().getContentResolver();

        try {
            final Iterator iterator = deleteUris.iterator();
            // Iterators.transform is lazy, so each uri becomes an operation only when applyAll
            // pulls it from the iterator.
            final DispatchingCallback toOperation = new DispatchingCallback(10);
            return ContentResolverUtils.applyAll(cr, Iterators.transform(iterator, toOperation), 500);
        } catch (RemoteException | OperationApplicationException e) {
            // The message is chosen from the first uri only, so a batch of mixed uris is labelled
            // by its first entry.
            throw deleteException(e, (Uri) deleteUris.get(0));
        }
    }

    /**
     * Starts a query to observe a list of rows.
     */
    public static <T> Single<ImmutableList<T>> queryList(
        Uri queryUri, String rawQuery,
        Table<T> factory, Logger logger) {

        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();

        // The Table must really be a TableDefinition; any other implementation fails here with
        // ClassCastException before the uri is checked.
        final TableDefinition definition = (TableDefinition) factory;
        final Class rowClass = definition.rowClass;
        if (queryUri == null) {
            throw new NullPointerException("Please specify uri");
        }
        final List projection = Arrays.asList(definition.projection);
        // rawQuery is passed straight into the Query as its last argument, with no where clause or
        // arguments.
        final Query query = new Query(queryUri, projection, null, null, rawQuery);

        // Rows are read as definition.rowClass through the definition's own get resolver, then
        // mapped once before the success hook.
        final Single source = RxJavaUtils.createSingle(
            storage, new PreparedGetListOfObjects<>(storage, rowClass, query, definition.getResolver));
        final Single mapped = new SingleMap<>(source, new ProcessingFunction(9));

        final LambdaConsumer logging = new LambdaConsumer(7, logger, factory);
        // The counter is created once per queryList call, so every subscription to the returned
        // Single shares the same count.
        final AtomicLong counter = new AtomicLong(0L);
        return mapped.doOnSuccess(new LambdaConsumer(3, counter, logging));
    }

    /**
     * Observes all available channels.
     */
    public static Single observeAll() {
        final Uri channelsUri = ChannelUris.channelsUri;

        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();

        if (channelsUri == null) {
            throw new NullPointerException("Please specify uri");
        }
        // A null projection asks the provider for all channel columns.
        final Query query = new Query(channelsUri, null, null, null, null);
        final GetResolver resolver = PreparedGetCursor.CompleteBuilder.STANDARD_GET_RESOLVER;

        final Single source = RxJavaUtils.createSingle(
            storage, new PreparedGetCursor(storage, query, resolver));
        final SingleFlatMap filtered = new SingleFlatMap<>(source, new ProcessingFunction(3));
        final SingleMap mapped = new SingleMap<>(filtered, new ProcessingFunction(6));
        // Errors from the cursor read or either mapping step are turned into a value by
        // ProcessingFunction(7) instead of failing the Single.
        return new SingleOnErrorReturn<>(mapped, new ProcessingFunction(7), null);
    }

    /**
     * Reactively observes a row given its URI and notifies about changes.
     * It is expected that row has the URI like:
     * * table/id
     *
     * @param rowUri to be observed for changes
     * @return Observer of only this very row.
     */
    public static Single observeRow(
        Uri rowUri,
        TableDefinition factory) {

        // Only table/id uris pass; channel or channel/5/logo throw IllegalArgumentException here,
        // before any query is built.
        Assertions.checkArgument(isRowUri(rowUri), "Row uri is expected. Got: %s", rowUri);

        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();

        final Class rowClass = factory.rowClass;
        final List projection = Arrays.asList(factory.projection);
        final Query query = new Query(rowUri, projection, null, null, null);
        final PreparedGetObject operation = new PreparedGetObject<>(storage, rowClass, query, factory.getResolver);
        // The check runs on every call, so when the flag is false observeRow throws at once rather
        // than returning a failing Single.
        if (!Environment.RX_JAVA_2_IS_IN_THE_CLASS_PATH) {
            throw new IllegalStateException("asRxSingle() requires RxJava2 in classpath, please add it as compile dependency to the application");
        }
        final OperationCallable callable = new OperationCallable(operation, 1);
        // fromCallable defers the read until subscription, and each subscription reads the row
        // again.
        final Single source = Single.fromCallable(callable);
        final Scheduler scheduler = storage.defaultRxScheduler();
        // With no default scheduler configured, the read runs on the subscribing thread.
        final Single scheduled = scheduler != null ? source.subscribeOn(scheduler) : source;

        // Emits the row read at this exact row uri, or fails when there is none.
        return scheduled.flatMap(new UriPredicate(rowUri, 17));
    }

    /** Same as observeRow, for a channel row such as channel/5. */
    public static Single queryChannel(Uri channelUri, TableDefinition factory) {
        return observeRow(channelUri, factory);
    }

    /**
     * Inserts {@code value} into the table at {@code contentUri}.
     *
     * @param contentUri table uri to which this value should be inserted.
     * @param value      row data to be added
     * @param factory    row information type
     */
    public static Single insertRow(
        Uri contentUri,
        Object value,
        TableDefinition factory) {

        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();

        // The table uri must carry no id; channel passes, channel/5 throws before the put is
        // prepared.
        Assertions.checkArgument(isInsertUri(contentUri), "Insert uri expected. Got uri with an id: %s", contentUri);
        final PutResolver operation = factory.putResolver.forUri(contentUri);

        final Single source = RxJavaUtils.createSingle(
            storage, new PreparedPutObject<>(storage, operation, value));
        // Two maps follow the put; the first is also handed the inserted value, so the caller
        // receives the mapped result, not the raw put result.
        final SingleMap converted = new SingleMap<>(source, new ValueFunction(value, 22));
        return new SingleMap<>(converted, new ProcessingFunction(8));
    }

    /**
     * Inserts a new row with {@code value} into the table at {@code sourceUri}.
     *
     * @param sourceUri table uri to which this value should be inserted.
     * @param value     row data to be added
     * @param factory   row information type
     */
    public static Single insertRowSingle(
        Uri sourceUri, Object value, TableDefinition factory) {

        Assertions.checkArgument(isInsertUri(sourceUri), "Insert uri is expected. Got: %s", sourceUri);
        // value.getClass() means a null value throws NullPointerException; a value must be an
        // instance of factory.rowClass.
        Assertions.checkCondition(
            "Value type does not match to the provided factory",
            factory.rowClass.isAssignableFrom(value.getClass()));

        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();

        Assertions.checkArgument(isInsertUri(sourceUri), "Insert uri expected. Got uri with an id: %s", sourceUri);
        // Unlike insertRow, this uses the factory's insertResolver and returns the put result
        // without mapping.
        final PutResolver operation = factory.insertResolver.forUri(sourceUri);
        return RxJavaUtils.createSingle(storage, new PreparedPutObject<>(storage, operation, value));
    }

    /**
     * Updates an existing row identified using {@code rowUri}.
     *
     * @param rowUri   row uri to update
     * @param newValue new row values
     * @param factory  row info type
     */
    public static Single updateRow(
        Uri rowUri, Object newValue, TableDefinition factory) {

        Assertions.checkArgument(isRowUri(rowUri), "Row uri is expected. Got: %s", rowUri);
        // newValue must be non-null and an instance of factory.rowClass, checked before storage is
        // touched.
        Assertions.checkCondition(
            "Value type does not match to the provided factory",
            factory.rowClass.isAssignableFrom(newValue.getClass()));

        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();

        Assertions.checkArgument(isRowUri(rowUri), "Update uri expected. Got uri without an id: %s", rowUri);
        // The updateResolver is bound to this exact row uri, so the put targets that single row.
        final PutResolver operation = factory.updateResolver.forUri(rowUri);
        return RxJavaUtils.createSingle(storage, new PreparedPutObject<>(storage, operation, newValue));
    }

    /**
     * Puts a value through the factory's per-value mapper: it updates the value's own row, or
     * inserts the value into tableUri when no row was updated.
     */
    public static Single update(Uri tableUri, Object value, TableDefinition factory) {
        final StorIOContentResolver storage = Analytics.instance.component.contentStorage();
        // No uri shape or value type is checked here; the factory's insertResolver is bound to
        // tableUri and decides per value what the put does.
        final PutResolver operation = factory.insertResolver.forUri(tableUri);
        return RxJavaUtils.createSingle(storage, new PreparedPutObject<>(storage, operation, value));
    }

    /**
     * Applies one delete operation and returns how many rows it removed.
     */
    public static int applyDelete(ContentProviderOperation delete, ContentResolver resolver) throws DeleteException {
        Assertions.assertWorkerThread();
        // The single operation is wrapped in a one-item list so it can go through applyBatch,
        // whose first result holds its count.
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>(1);
        batch.add(delete);
        try {
            final Integer count = resolver.applyBatch(TvContract.AUTHORITY, batch)[0].count;
            // ContentProviderResult.count is an Integer that can be null, in which case 0 is
            // reported.
            return count != null ? count : 0;
        } catch (RemoteException | OperationApplicationException e) {
            throw deleteException(e, delete.getUri());
        }
    }

    /**
     * Whether the TV provider answers a query on the channels table. Emits false, rather than
     * failing, when the provider is missing or refuses the query.
     */
    public static Single<Boolean> checkAvailable() {
        return Single.fromCallable(() -> {
            // Only the _ID column is asked for, and try-with-resources closes the cursor even
            // though it is never read.
            try (android.database.Cursor cursor = Analytics.context().getContentResolver().query(
                    TvContract.Channels.CONTENT_URI, new String[]{TvContract.Channels._ID}, null, null, null)) {
                // A null cursor means the provider could not answer, so false is emitted; any
                // thrown error also becomes false through onErrorReturnItem.
                return cursor != null;
            }
        }).onErrorReturnItem(false);
    }

    public static boolean isInsertUri(Uri uri) {
        // Examples: channel gives one segment and is an insert uri; channel/5 gives two with a
        // non-empty id and is not; a uri with no path gives zero and is not.
        final List<String> segments = uri.getPathSegments();
        return segments.size() == 1 ||
            (segments.size() == 2 && StringUtils.isNullOrEmpty(segments.get(1)));
    }

    public static boolean isRowUri(Uri uri) {
        // Exactly two segments with a non-empty second: channel/5 is a row uri, while channel and
        // channel/5/logo are not.
        final List<String> segments = uri.getPathSegments();
        return segments.size() == 2 && !StringUtils.isNullOrEmpty(segments.get(1));
    }

    /**
     * Deletes rows using {@code rowUri}
     */
    public static int delete(Uri rowUri, Logger logger) throws DeleteException {
        Assertions.assertWorkerThread();

        final Stopwatch watch = new Stopwatch();
        // Started before the delete so the error log below can report how long a failed attempt
        // took.
        watch.start(false);
        try {
            final ContentResolver cr = Analytics.context().getContentResolver();
            final int deleted = cr.delete(rowUri, null, null);
            // A result of -1 is treated as failure and turned into a DeleteException with a
            // RemoteException as cause; 0 is a normal result and is returned.
            if (deleted == -1) {
                throw deleteException(new RemoteException(), rowUri);
            }
            watch.stop();
            logger.trace("Deleted {} using {} in {}ms", deleted, rowUri, watch.elapsedMillis());
            return deleted;
        } catch (Exception e) {
            logger.error("Failed to delete {}. Took {}ms", rowUri, watch.elapsedMillis());
            throw e;
        }
    }

    public static DeleteException deleteException(Exception cause, Uri rowUri) {
        final String message;
        // From Android N the platform's TvContract.isProgramUri is used; older releases fall back
        // to ChannelValidator's table check for program.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? TvContract.isProgramUri(rowUri)
            : ChannelValidator.isTvContractUri(rowUri) && ChannelValidator.isTableUri(rowUri, "program")) {
            message = "Failed to delete program(s)";
        } else if (ChannelValidator.isTvContractUri(rowUri) && ChannelValidator.isTableUri(rowUri, "recorded_program")) {
            message = "Failed to delete recording(s)";
        } else if (isPreviewUri(rowUri)) {
            message = "Failed to delete preview(s)";
        } else if (ChannelValidator.isChannelUri(rowUri) && rowUri.getPath().endsWith("logo")) {
            message = "Failed to delete logo(s)";
        } else if (ChannelValidator.isChannelUri(rowUri)) {
            message = "Failed to delete channel(s)";
        } else {
            message = "Failed to delete";
        }
        return new DeleteException(message, cause);
    }

    private static boolean isPreviewUri(Uri uri) {
        // Null, non-content and foreign-authority uris are rejected before the path is inspected.
        if (uri == null
            || !"content".equals(uri.getScheme())
            || !TvContract.AUTHORITY.equals(uri.getAuthority())) {
            return false;
        }

        List<String> segments = uri.getPathSegments();
        // Example: preview_program/7 under the TV authority is true, while a bare preview_program
        // or preview_program/7/x is false.
        return segments.size() == 2 && "preview_program".equals(segments.get(0));
    }
}
