package app.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Fails the stream when its first item takes longer than 10 units to arrive. Later items may come
 * at any pace, so a long-lived stream stays open after its first value.
 */
public final class TimeoutWrapper implements ObservableTransformer {

    public static final long TIMEOUT = 10L;

    public final TimeUnit unit;
    public final Scheduler scheduler;

    public TimeoutWrapper(TimeUnit unit, Scheduler scheduler) {
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public ObservableSource apply(Observable upstream) {
        // No timeout after the first item.
        Function itemTimeout = item -> Observable.never();
        return upstream.timeout(Observable.timer(TIMEOUT, unit, scheduler), itemTimeout);
    }
}
