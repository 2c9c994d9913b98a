package app.functions;

import android.net.Uri;

import app.tvinput.ChannelTuner;

import io.reactivex.rxjava3.functions.Function;

/**
 * A function bound to an owner object. Kind 15 loads the channel of a URI through the owning
 * {@link ChannelTuner}.
 */
public final class BoundFunction implements Function<Object, Object> {

    public final Object owner;
    public final int kind;

    public BoundFunction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 15:
                return ((ChannelTuner) owner).loadChannel((Uri) value);
            default:
                throw new IllegalStateException("Unknown function kind " + kind);
        }
    }
}
