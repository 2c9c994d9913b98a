package rx;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.SingleSubject;

/**
 * Completes a single-value subject with the value it is given. The debug overlay hands its static
 * info text to the view model's subject this way (kind 18).
 */
public final class ProcessorConsumer implements Consumer<Object> {

    public final SingleSubject<Object> target;
    public final int kind;

    public ProcessorConsumer(SingleSubject target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        target.onSuccess(value);
    }
}
