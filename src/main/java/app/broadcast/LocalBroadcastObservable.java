/*
 * This is a hand-written Observable whose subscribeActual builds a fresh Observable.create
 * pipeline for each observer. So, like the context-wide variant, every subscriber gets its own
 * receiver, but this one is registered with the process-local LocalBroadcastManager rather than
 * the context.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

/**
 * Emits every local broadcast (LocalBroadcastManager) that matches the filter while subscribed;
 * the receiver is unregistered on dispose. The app's session messages travel this way.
 */
public final class LocalBroadcastObservable extends Observable<Intent> {

    public final Context context;
    public final IntentFilter filter;

    public LocalBroadcastObservable(Context context, IntentFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    @Override
    protected void subscribeActual(Observer<? super Intent> observer) {
        Observable.<Intent>create(emitter -> {
            // The manager is looked up on each subscription, and the same instance is captured for
            // unregistering, so both calls go to one registry.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            manager.registerReceiver(receiver, filter);
            // Without this cancellable the receiver would stay registered after dispose and keep
            // calling onNext on a disposed emitter.
            emitter.setCancellable(() -> manager.unregisterReceiver(receiver));
        }).subscribe(observer);
    }
}
