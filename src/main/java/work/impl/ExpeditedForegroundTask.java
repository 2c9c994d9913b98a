/*
 * A Runnable that always completes its future exceptionally with an IllegalStateException saying
 * the Worker provides no getForegroundInfo() implementation.
 */
package work.impl;

import androidx.work.Worker;

import androidx.work.impl.utils.futures.SettableFuture;

public final class ExpeditedForegroundTask implements Runnable {

    public final Worker worker;
    public final SettableFuture future;

    public ExpeditedForegroundTask(Worker worker, SettableFuture future) {
        this.worker = worker;
        this.future = future;
    }

    @Override
    public void run() {
        // Throwing and then catching inside run hands the exception to future.setException, so it
        // never escapes to the thread that runs this task.
        try {
            throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for \n"
                    + " `getForegroundInfo()`");
        } catch (Throwable throwable) {
            future.setException(throwable);
        }
    }
}
