// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.get.PreparedGetCursor. The app
// creates it through the constructor (inlined builder), so the constructor and the standard
// resolver are public.
package com.pushtorefresh.storio3.contentresolver.operations.get;

import android.database.Cursor;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.queries.Query;
import com.pushtorefresh.storio3.operations.PreparedOperation;

public class PreparedGetCursor implements PreparedOperation<Cursor, Cursor, Query> {

    private final StorIOContentResolver storIOContentResolver;
    private final Query query;
    private final GetResolver<Cursor> getResolver;

    public PreparedGetCursor(StorIOContentResolver storIOContentResolver, Query query, GetResolver<Cursor> getResolver) {
        this.storIOContentResolver = storIOContentResolver;
        this.query = query;
        this.getResolver = getResolver;
    }

    /** Returns the open cursor; the caller closes it. */
    @Override
    public Cursor executeAsBlocking() {
        return getResolver.performGet(storIOContentResolver, query);
    }

    @Override
    public Query getData() {
        return query;
    }

    public static final class CompleteBuilder {

        /** Hands the cursor itself back as the row object. */
        public static final GetResolver<Cursor> STANDARD_GET_RESOLVER = new DefaultGetResolver<Cursor>() {
            @Override
            public Cursor mapFromCursor(StorIOContentResolver storIOContentResolver, Cursor cursor) {
                return cursor;
            }
        };

        private CompleteBuilder() {
        }
    }
}
