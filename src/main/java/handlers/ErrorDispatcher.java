package handlers;

import analytics.Analytics;

import by.rennelor.iptv4atv.ui.setup.SetupActivity;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Outcome of the setup activity's Android TV check, picked by kind. Both kinds wait until the
 * activity is resumed (lifecycleEnd completes) before touching it:
 * <ul>
 * <li>6: the check's answer goes to the result callback, then the done task runs.</li>
 * <li>17: the error is logged and reported, then the done task runs.</li>
 * </ul>
 */
public final class ErrorDispatcher implements Consumer {

    public final int kind;
    public final Completable lifecycleEnd;
    public final Consumer resultCallback;
    public final Action doneTask;

    public ErrorDispatcher(int kind, Completable lifecycleEnd, Action doneTask) {
        this(kind, lifecycleEnd, null, doneTask);
    }

    public ErrorDispatcher(int kind, Completable lifecycleEnd, Consumer resultCallback, Action doneTask) {
        this.kind = kind;
        this.lifecycleEnd = lifecycleEnd;
        this.resultCallback = resultCallback;
        this.doneTask = doneTask;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 6:
                lifecycleEnd.subscribe(() -> {
                    resultCallback.accept(value);
                    doneTask.run();
                }, Functions.emptyConsumer());
                return;
            default: {
                Throwable error = (Throwable) value;
                SetupActivity.LOG.error("Android TV check failed\n", error);
                Analytics.hub().notifyError(error);
                lifecycleEnd.subscribe(doneTask, Functions.emptyConsumer());
            }
        }
    }
}
