package app.logging2;

import app.tvinput.LogFilesCollectTask;

import billing.CacheCleanupTask;

import io.reactivex.rxjava3.core.Completable;

import logging.FileLogSource;
import logging.LogCollector;

import tasks.TaskItem;

// factory class that creates the collector packing logs into "logs.zip" after both tasks have run
public final class LogCollectorFactory {

    /**
     * mergeArray subscribes to both cleanup tasks at once and completes only after both complete.
     */
    public static LogCollector create() {
        return new LogCollector<>(
                new FileLogSource(new LogFilesCollectTask("logs.zip", 5242880L, 1), 0),
                Completable.mergeArray(
                        new TaskItem(new CacheCleanupTask(5), 1),
                        new TaskItem(new CacheCleanupTask(6), 1)
                )
        );
    }
}
