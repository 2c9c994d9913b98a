// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.get.GetResolver.
package com.pushtorefresh.storio3.contentresolver.operations.get;

import android.database.Cursor;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.contentresolver.queries.Query;

public abstract class GetResolver<T> {

    /** Turns the row the cursor stands on into an object. */
    public abstract T mapFromCursor(StorIOContentResolver storIOContentResolver, Cursor cursor);

    /** Runs the query; the caller closes the cursor. */
    public abstract Cursor performGet(StorIOContentResolver storIOContentResolver, Query query);
}
