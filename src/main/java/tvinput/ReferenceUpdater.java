package tvinput;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the latest value of a stream in a reference, so other streams can read it.
 */
public final class ReferenceUpdater implements Consumer<Object> {

    public final AtomicReference<Object> reference;
    public final int kind;

    public ReferenceUpdater(AtomicReference<Object> reference, int kind) {
        this.reference = reference;
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        reference.set(value);
    }
}
