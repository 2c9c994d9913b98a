// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.impl.DefaultStorIOContentResolver.
package com.pushtorefresh.storio3.contentresolver.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.pushtorefresh.storio3.Interceptor;
import com.pushtorefresh.storio3.TypeMappingFinder;
import com.pushtorefresh.storio3.contentresolver.Changes;
import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.queries.InsertQuery;
import com.pushtorefresh.storio3.contentresolver.queries.Query;
import com.pushtorefresh.storio3.contentresolver.queries.UpdateQuery;

import java.util.List;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * Runs queries, inserts and updates directly on the ContentResolver, and turns content observer
 * callbacks into a Flowable of Changes.
 */
public class DefaultStorIOContentResolver extends StorIOContentResolver {

    private final ContentResolver contentResolver;
    private final Handler contentObserverHandler;
    private final Scheduler defaultRxScheduler;
    private final LowLevel lowLevel = new LowLevelImpl();

    public DefaultStorIOContentResolver(ContentResolver contentResolver,
                                        Handler contentObserverHandler,
                                        TypeMappingFinder typeMappingFinder,
                                        Scheduler defaultRxScheduler,
                                        List<Interceptor> interceptors) {
        // This stub ignores typeMappingFinder and interceptors, unlike StorIO, which keeps them to
        // look up type mappings and to run operations through the interceptors.
        this.contentResolver = contentResolver;
        this.contentObserverHandler = contentObserverHandler;
        this.defaultRxScheduler = defaultRxScheduler;
    }

    @Override
    public Scheduler defaultRxScheduler() {
        return defaultRxScheduler;
    }

    @Override
    public Flowable<Changes> observeChangesOfUri(final Uri uri, BackpressureStrategy backpressureStrategy) {
        return Flowable.create(emitter -> {
            final ContentObserver observer = new ContentObserver(contentObserverHandler) {
                @Override
                public void onChange(boolean selfChange, Uri changedUri) {
                    emitter.onNext(Changes.newInstance(changedUri != null ? changedUri : uri));
                }

                @Override
                public void onChange(boolean selfChange) {
                    onChange(selfChange, null);
                }
            };
            contentResolver.registerContentObserver(uri, true, observer);
            emitter.setCancellable(() -> contentResolver.unregisterContentObserver(observer));
        }, backpressureStrategy);
    }

    @Override
    public LowLevel lowLevel() {
        return lowLevel;
    }

    private final class LowLevelImpl extends LowLevel {

        @Override
        public Cursor query(Query query) {
            final List<String> columns = query.columns();
            final List<String> whereArgs = query.whereArgs();
            final Cursor cursor = contentResolver.query(
                    query.uri(),
                    columns == null ? null : columns.toArray(new String[0]),
                    query.where(),
                    whereArgs == null ? null : whereArgs.toArray(new String[0]),
                    query.sortOrder());
            if (cursor == null) {
                throw new IllegalStateException("Cursor returned by content provider is null");
            }
            return cursor;
        }

        @Override
        public Uri insert(InsertQuery insertQuery, ContentValues contentValues) {
            return contentResolver.insert(insertQuery.uri(), contentValues);
        }

        @Override
        public int update(UpdateQuery updateQuery, ContentValues contentValues) {
            final List<String> whereArgs = updateQuery.whereArgs();
            return contentResolver.update(
                    updateQuery.uri(),
                    contentValues,
                    updateQuery.where(),
                    whereArgs == null ? null : whereArgs.toArray(new String[0]));
        }
    }
}
