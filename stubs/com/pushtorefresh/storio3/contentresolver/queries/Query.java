// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.queries.Query. The app builds it through
// the constructor (the builder's build() inlined at the call site), so the constructor is public.
package com.pushtorefresh.storio3.contentresolver.queries;

import android.net.Uri;

import java.util.List;

public final class Query {

    private final Uri uri;
    private final List<String> columns;
    private final String where;
    private final List<String> whereArgs;
    private final String sortOrder;

    public Query(Uri uri, List<String> columns, String where, List<String> whereArgs, String sortOrder) {
        this.uri = uri;
        this.columns = columns;
        this.where = where;
        this.whereArgs = whereArgs;
        this.sortOrder = sortOrder;
    }

    public Uri uri() {
        return uri;
    }

    public List<String> columns() {
        return columns;
    }

    public String where() {
        return where;
    }

    public List<String> whereArgs() {
        return whereArgs;
    }

    public String sortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        return "Query{uri=" + uri + ", columns=" + columns + ", where='" + where + "', whereArgs=" + whereArgs
                + ", sortOrder='" + sortOrder + "'}";
    }
}
