// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.put.DefaultPutResolver.
package com.pushtorefresh.storio3.contentresolver.operations.put;

import android.content.ContentValues;
import android.net.Uri;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.queries.InsertQuery;
import com.pushtorefresh.storio3.contentresolver.queries.UpdateQuery;

public abstract class DefaultPutResolver<T> extends PutResolver<T> {

    public abstract InsertQuery mapToInsertQuery(T object);

    public abstract UpdateQuery mapToUpdateQuery(T object);

    public abstract ContentValues mapToContentValues(T object);

    /** Updates the row first; when no row was updated, inserts one. */
    @Override
    public PutResult performPut(StorIOContentResolver storIOContentResolver, T object) {
        final UpdateQuery updateQuery = mapToUpdateQuery(object);
        final ContentValues contentValues = mapToContentValues(object);
        final int numberOfRowsUpdated = storIOContentResolver.lowLevel().update(updateQuery, contentValues);
        if (numberOfRowsUpdated > 0) {
            return PutResult.newUpdateResult(numberOfRowsUpdated, updateQuery.uri());
        }
        final InsertQuery insertQuery = mapToInsertQuery(object);
        final Uri insertedUri = storIOContentResolver.lowLevel().insert(insertQuery, contentValues);
        return PutResult.newInsertResult(insertedUri, insertQuery.uri());
    }
}
