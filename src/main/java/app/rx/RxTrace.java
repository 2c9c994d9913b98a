package app.rx;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Runs a player action of a session on the given scheduler. A failure goes to onError; disposing
 * the result drops an action that has not run yet.
 */
public final class RxTrace {

    private RxTrace() {
    }

    public static Disposable trace(Action action, Scheduler scheduler, Consumer<? super Throwable> onError) {
        return Completable.fromAction(action)
                .subscribeOn(scheduler)
                .subscribe(Functions.EMPTY_ACTION, onError);
    }
}
