package functions;

import app.results.UriHolder;

import com.pushtorefresh.storio3.contentresolver.operations.put.PutResult;

import io.reactivex.rxjava3.functions.Function;

/**
 * A function holding one captured value; {@link #kind} selects what {@link #apply(Object)} does.
 */
public final class ValueFunction implements Function<Object, Object> {

    public final Object value;
    public final int kind;

    public ValueFunction(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            // The put result of an inserted record: the record with the uri of its new row.
            case 22:
            default: {
                PutResult result = (PutResult) input;
                return new UriHolder(value, result.insertedUri());
            }
        }
    }
}
