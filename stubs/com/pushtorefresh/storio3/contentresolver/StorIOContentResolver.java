// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.StorIOContentResolver.
package com.pushtorefresh.storio3.contentresolver;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pushtorefresh.storio3.contentresolver.queries.InsertQuery;
import com.pushtorefresh.storio3.contentresolver.queries.Query;
import com.pushtorefresh.storio3.contentresolver.queries.UpdateQuery;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Scheduler;

public abstract class StorIOContentResolver {

    /** Scheduler the Rx forms of the operations subscribe on, or null for the caller's thread. */
    public abstract Scheduler defaultRxScheduler();

    /** Emits a Changes each time the provider notifies a change of the uri (or its descendants). */
    public abstract Flowable<Changes> observeChangesOfUri(Uri uri, BackpressureStrategy backpressureStrategy);

    public abstract LowLevel lowLevel();

    /** Direct access to the ContentResolver, used by the get and put resolvers. */
    public abstract static class LowLevel {

        public abstract Cursor query(Query query);

        public abstract Uri insert(InsertQuery insertQuery, ContentValues contentValues);

        public abstract int update(UpdateQuery updateQuery, ContentValues contentValues);
    }
}
