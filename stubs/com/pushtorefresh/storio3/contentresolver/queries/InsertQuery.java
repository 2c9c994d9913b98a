// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.queries.InsertQuery.
package com.pushtorefresh.storio3.contentresolver.queries;

import android.net.Uri;


public final class InsertQuery {

    private final Uri uri;

    private InsertQuery(Uri uri) {
        this.uri = uri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri uri() {
        return uri;
    }

    @Override
    public String toString() {
        return "InsertQuery{uri=" + uri + '}';
    }

    public static final class Builder {

        private Uri uri;

        public Builder uri(Uri uri) {
            if (uri == null) {
                throw new NullPointerException("Please specify uri");
            }
            this.uri = uri;
            return this;
        }

        public InsertQuery build() {
            if (uri == null) {
                throw new NullPointerException("Please specify uri");
            }
            return new InsertQuery(uri);
        }
    }
}
