// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.put.PutResult.
package com.pushtorefresh.storio3.contentresolver.operations.put;

import android.net.Uri;

/**
 * Unlike StorIO's PutResult, this stub overrides neither equals nor hashCode, so two results
 * holding equal fields compare unequal.
 */
public final class PutResult {

    private final Uri insertedUri;
    private final Integer numberOfRowsUpdated;
    private final Uri affectedUri;

    private PutResult(Uri insertedUri, Integer numberOfRowsUpdated, Uri affectedUri) {
        this.insertedUri = insertedUri;
        this.numberOfRowsUpdated = numberOfRowsUpdated;
        this.affectedUri = affectedUri;
    }

    public static PutResult newInsertResult(Uri insertedUri, Uri affectedUri) {
        if (insertedUri == null) {
            throw new NullPointerException("insertedUri must not be null");
        }
        return new PutResult(insertedUri, null, affectedUri);
    }

    public static PutResult newUpdateResult(int numberOfRowsUpdated, Uri affectedUri) {
        if (numberOfRowsUpdated < 0) {
            throw new IllegalArgumentException("Number of rows updated must be >= 0");
        }
        return new PutResult(null, numberOfRowsUpdated, affectedUri);
    }

    public boolean wasInserted() {
        return insertedUri != null;
    }

    public boolean wasUpdated() {
        return numberOfRowsUpdated != null && numberOfRowsUpdated > 0;
    }

    public Uri insertedUri() {
        return insertedUri;
    }

    public Integer numberOfRowsUpdated() {
        return numberOfRowsUpdated;
    }

    public Uri affectedUri() {
        return affectedUri;
    }

    @Override
    public String toString() {
        return "PutResult{insertedUri=" + insertedUri + ", numberOfRowsUpdated=" + numberOfRowsUpdated
                + ", affectedUri=" + affectedUri + '}';
    }
}
