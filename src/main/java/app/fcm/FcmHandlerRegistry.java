/*
 * Holds the FCM manager, the message handlers and a CompositeDisposable made fresh with each
 * registry; each handler supplies a key, a name and an observer of FcmPayload messages.
 */
package app.fcm;

import by.rennelor.fcm.FcmManager;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.List;


public final class FcmHandlerRegistry {

    public final FcmManager fcmManager;
    public final List<FcmHandler> handlers;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public FcmHandlerRegistry(
            FcmManager manager,
            ImmutableList handlers) {
        this.fcmManager = manager;
        this.handlers = handlers;
    }

    public interface FcmHandler {
        String getKey();

        String getName();

        /**
         * The handler in FcmTokenHandlerFactory returns a new observer on every call.
         */
        DisposableObserver<FcmPayload> createTask();
    }
}
