package app.logging2;

import app.tvinput.LogFilesCollectTask;

import billing.CacheCleanupTask;

import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.core.Single;


// factory class that creates the collector packing logs into "logs.zip" after both tasks have run
public final class LogCollectorFactory {

    /**
     * mergeArray subscribes to both cleanup tasks at once and completes only after both complete.
     */
    public static Single create() {
        return Single.defer(
                new LogFilesCollectTask("logs.zip", 5242880L, 1)).delaySubscription(
                Completable.mergeArray(
                        Completable.fromAction(new CacheCleanupTask(5)),
                        Completable.fromAction(new CacheCleanupTask(6))
                )
        );
    }
}
