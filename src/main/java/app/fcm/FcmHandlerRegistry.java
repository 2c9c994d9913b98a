package app.fcm;

import by.rennelor.fcm.FcmManager;

import collections.ArrayBackedList;

import disposables.DisposableSet;

import java.util.List;

import observers.BaseObserver;

/**
 * Holds the FCM manager together with the handlers that receive incoming payloads.
 */
public final class FcmHandlerRegistry {

    public final FcmManager manager;
    public final List<FcmHandler> handlers;
    public final DisposableSet lock = new DisposableSet(0);

    public FcmHandlerRegistry(
            FcmManager manager,
            ArrayBackedList handlers) {
        this.manager = manager;
        this.handlers = handlers;
    }

    /**
     * Supplies a key and a name, and builds an observer that consumes payloads.
     */
    public interface FcmHandler {
        String getKey();

        String getName();

        BaseObserver<FcmPayload> createTask();
    }
}
