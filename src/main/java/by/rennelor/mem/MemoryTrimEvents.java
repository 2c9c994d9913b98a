/*
 * Holds a relay for memory trim events and one for configuration changes, along with the handler
 * and the logger, and subscribes to the given config stream during construction. PublishRelay
 * delivers each item only to the subscribers present at that moment and never emits completion or
 * an error. The config subscription is kept in disposables, so disposing it stops delivery to the
 * TrimEventConsumer instances.
 */
package by.rennelor.mem;

import android.content.res.Configuration;

import app.memory.MemoryTrimEventBase;
import memtrim.TrimEventConsumer;
import app.memory.TrimLevelSource;

import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;


public final class MemoryTrimEvents {

    public final PublishRelay<MemoryTrimEventBase> memoryTrims = PublishRelay.create();
    public final PublishRelay<Configuration> configurationChanges = PublishRelay.create();

    public final CompositeDisposable disposables;

    public final TrimLevelSource handler;
    public final Logger log;

    public MemoryTrimEvents(TrimLevelSource handler, Observable config, Logger log) {
        // The composite is stored before the subscription is made, so disposables owns the
        // subscription from the start.
        CompositeDisposable subscriptions = new CompositeDisposable();
        this.disposables = subscriptions;
        this.handler = handler;
        this.log = log;

        subscriptions.clear();
        // config is observed on the computation scheduler. TrimEventConsumer 0 receives the
        // values and TrimEventConsumer 1 receives the errors.
        subscriptions.add(config
            .observeOn(Schedulers.computation())
            .subscribe(
                new TrimEventConsumer(this, 0),
                new TrimEventConsumer(this, 1),
                Functions.EMPTY_ACTION
            ));
    }
}
