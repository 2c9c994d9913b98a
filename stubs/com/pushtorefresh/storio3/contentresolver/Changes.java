// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.Changes.
package com.pushtorefresh.storio3.contentresolver;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

public final class Changes {

    private final Set<Uri> affectedUris;

    private Changes(Set<Uri> affectedUris) {
        this.affectedUris = affectedUris;
    }

    public static Changes newInstance(Uri affectedUri) {
        return new Changes(Collections.singleton(affectedUri));
    }

    public Set<Uri> affectedUris() {
        return affectedUris;
    }

    @Override
    public String toString() {
        return "Changes{affectedUris=" + affectedUris + '}';
    }
}
