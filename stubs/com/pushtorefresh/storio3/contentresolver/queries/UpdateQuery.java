// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.queries.UpdateQuery.
package com.pushtorefresh.storio3.contentresolver.queries;

import android.net.Uri;

import java.util.List;

public final class UpdateQuery {

    private final Uri uri;

    private UpdateQuery(Uri uri) {
        this.uri = uri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Uri uri() {
        return uri;
    }

    public String where() {
        return null;
    }

    public List<String> whereArgs() {
        return null;
    }

    @Override
    public String toString() {
        return "UpdateQuery{uri=" + uri + '}';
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

        public UpdateQuery build() {
            if (uri == null) {
                throw new NullPointerException("Please specify uri");
            }
            return new UpdateQuery(uri);
        }
    }
}
