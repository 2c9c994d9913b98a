package app.reactive;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holds subscriptions until they are cleared or disposed together.
 */
public final class DisposableBag implements Disposable {

    public final CompositeDisposable disposables;

    /**
     * @param initialCapacity expected number of subscriptions, 0 for the default
     */
    public DisposableBag(int initialCapacity) {
        this.disposables = new CompositeDisposable();
    }

    public boolean add(Disposable disposable) {
        return disposables.add(disposable);
    }

    public void clear() {
        disposables.clear();
    }

    @Override
    public void dispose() {
        disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
