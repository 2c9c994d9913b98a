// Stand-in for StorIO 3 (com.pushtorefresh.storio3:content-resolver), which Maven Central does not
// serve: the real package and class names with only the members the app calls, working over
// ContentResolver with RxJava 3. Stands in for com.pushtorefresh.storio3.contentresolver.operations.internal.RxJavaUtils.
package com.pushtorefresh.storio3.contentresolver.operations.internal;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;
import com.pushtorefresh.storio3.internal.Environment;
import com.pushtorefresh.storio3.operations.PreparedOperation;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;

public final class RxJavaUtils {

    private RxJavaUtils() {
    }

    /** Runs the operation once per subscription, on the resolver's default scheduler if it has one. */
    public static <Result, WrappedResult, Data> Single<Result> createSingle(
            StorIOContentResolver storIOContentResolver,
            PreparedOperation<Result, WrappedResult, Data> operation) {
        if (!Environment.RX_JAVA_2_IS_IN_THE_CLASS_PATH) {
            throw new IllegalStateException("asRxSingle() requires RxJava2 in classpath, please add it as compile dependency to the application");
        }
        final Single<Result> single = Single.fromCallable(operation::executeAsBlocking);
        final Scheduler scheduler = storIOContentResolver.defaultRxScheduler();
        return scheduler != null ? single.subscribeOn(scheduler) : single;
    }
}
