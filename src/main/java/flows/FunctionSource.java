package flows;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Function;

import org.reactivestreams.Publisher;

/**
 * The source step of a using-flow: the resource (a reader) becomes a flow whose items the generator
 * takes from it one at a time.
 */
public final class FunctionSource<R> implements Function<R, Publisher<Object>> {

    public final BiConsumer<R, io.reactivex.rxjava3.core.Emitter<Object>> generator;

    public FunctionSource(BiConsumer generator) {
        this.generator = generator;
    }

    @Override
    public Publisher<Object> apply(R resource) {
        return Flowable.generate(() -> resource, generator);
    }
}
