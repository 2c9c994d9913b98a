// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.get.PreparedGetListOfObjects.
// The app creates it through the constructor (inlined builder), so the constructor is public.
package com.pushtorefresh.storio3.contentresolver.operations.get;

import android.database.Cursor;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.queries.Query;
import com.pushtorefresh.storio3.operations.PreparedOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreparedGetListOfObjects<T> implements PreparedOperation<List<T>, List<T>, Query> {

    private final StorIOContentResolver storIOContentResolver;
    private final Class<T> type;
    private final Query query;
    private final GetResolver<T> getResolver;

    public PreparedGetListOfObjects(StorIOContentResolver storIOContentResolver, Class<T> type, Query query,
                                    GetResolver<T> getResolver) {
        this.storIOContentResolver = storIOContentResolver;
        this.type = type;
        this.query = query;
        this.getResolver = getResolver;
    }

    /** Maps every row of the query; the cursor is closed before returning. */
    @Override
    public List<T> executeAsBlocking() {
        if (getResolver == null) {
            throw new IllegalStateException("This type does not have type mapping: type = " + type + ","
                    + "ContentProvider was not affected by this operation, please add type mapping for this type");
        }
        final Cursor cursor = getResolver.performGet(storIOContentResolver, query);
        try {
            final List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(getResolver.mapFromCursor(storIOContentResolver, cursor));
            }
            return Collections.unmodifiableList(list);
        } finally {
            cursor.close();
        }
    }

    @Override
    public Query getData() {
        return query;
    }
}
