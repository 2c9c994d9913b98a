/*
 * Lets one SingleEmitter be fed from Consumer callbacks. The input is cast to ChannelStats or
 * Throwable by kind, so a value of the wrong type throws ClassCastException before it reaches the
 * emitter.
 */
package app.playlist.install;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.functions.Consumer;

// kind 0 passes the stats to the emitter as success, any other kind passes the error
public final class EmitterAction implements Consumer {
    public final int kind;
    public final SingleEmitter emitter;

    public EmitterAction(SingleEmitter emitter, int kind) {
        this.kind = kind;
        this.emitter = emitter;
    }

    @Override
    public final void accept(Object obj) {
        int k = this.kind;
        SingleEmitter emitter = this.emitter;
        switch (k) {
            case 0:
                {
                    ChannelStats stats = (ChannelStats) obj;
                    // A Single takes only one terminal signal: RxJava drops a later success and
                    // sends a later error to its global error handler.
                    emitter.onSuccess(stats);
                    return;
                }
            default:
                {
                    Throwable error = (Throwable) obj;
                    emitter.onError(error);
                    return;
                }
        }
    }
}
