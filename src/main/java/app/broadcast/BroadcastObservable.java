/*
 * Each subscription gets its own receiver, registered with the context for the filter, which
 * pushes every received intent to that subscriber's emitter. Two subscribers therefore mean two
 * registrations.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Emits every broadcast that matches the filter while subscribed; the receiver is unregistered on
 * dispose.
 */
public final class BroadcastObservable implements ObservableOnSubscribe<Intent> {

    public final Context context;
    public final IntentFilter filter;

    public BroadcastObservable(Context context, IntentFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    @Override
    public final void subscribe(final ObservableEmitter<Intent> emitter) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                emitter.onNext(intent);
            }
        };
        // The receiver never calls onComplete or onError, so the stream ends only when the
        // subscriber disposes, and the cancellable then unregisters the receiver.
        context.registerReceiver(receiver, filter);
        emitter.setCancellable(() -> context.unregisterReceiver(receiver));
    }
}
