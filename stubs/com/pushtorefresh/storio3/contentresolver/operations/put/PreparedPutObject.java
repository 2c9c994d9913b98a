// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.put.PreparedPutObject. The app
// creates it through the constructor (inlined builder), so the constructor is public.
package com.pushtorefresh.storio3.contentresolver.operations.put;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.operations.PreparedOperation;

public class PreparedPutObject<T> implements PreparedOperation<PutResult, PutResult, T> {

    private final StorIOContentResolver storIOContentResolver;
    private final PutResolver<T> putResolver;
    private final T object;

    public PreparedPutObject(StorIOContentResolver storIOContentResolver, PutResolver<T> putResolver, T object) {
        this.storIOContentResolver = storIOContentResolver;
        this.putResolver = putResolver;
        this.object = object;
    }

    @Override
    public PutResult executeAsBlocking() {
        return putResolver.performPut(storIOContentResolver, object);
    }

    @Override
    public T getData() {
        return object;
    }
}
