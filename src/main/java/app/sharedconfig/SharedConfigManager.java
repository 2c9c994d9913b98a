/*
 * Presents one config that answers from local defaults until Firebase Remote Config is built, then
 * from Firebase. Reads go to the current delegate, and the manager's state mirrors the delegate's
 * state through bindDelegate. Fetches made before the switch are kept in pendingUpdate and
 * replayed by InitCallback.
 */
package app.sharedconfig;

import app.relay.SubjectRelay;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * A wrapper for {@link SharedConfig} providing support for switching
 * from local defaults to remote configuration.
 */
public final class SharedConfigManager extends SharedConfig {

    public static final Logger LOG = LoggerFactory.getLogger("SoltedorSharedConfig");

    public final BehaviorSubject<State> state =
      BehaviorSubject.createDefault(State.STATE_UNINITIALIZED);

    public SharedConfig current;
    public Disposable subscription;
    public boolean pendingUpdate;

    public SharedConfigManager(ImmutableMap configValues) {
        current = new LocalSharedConfig(configValues);

        bindDelegate(current);

        FirebaseSharedConfig.LOG.debug("Initializing Firebase remote config.");

        // The Single is expected to emit a FirebaseSharedConfig, which InitCallback kind 0 casts;
        // an error goes to kind 1 and the defaults stay.
        Single.create(new RemoteConfigDefaults(configValues))
          .subscribe(new InitCallback(this, 0), new InitCallback(this, 1));
    }

    @Override
    public final boolean getBoolean(String key) {
        SharedConfig delegate = current;
        // A null key throws NullPointerException before the delegate is asked.
        Preconditions.checkNotNull(key);
        return delegate.getBoolean(key);
    }

    @Override
    public final long getLong(String key) {
        SharedConfig delegate = current;
        Preconditions.checkNotNull(key);
        return delegate.getLong(key);
    }

    @Override
    public final String getString(String key) {
        SharedConfig delegate = current;
        Preconditions.checkNotNull(key);
        return delegate.getString(key);
    }

    @Override
    public final BehaviorSubject<State> getState() {
        return state;
    }

    @Override
    public final void fetch() {
        // if we are not yet inited, dont update yet
        synchronized (this) {
            // While still local, the request is recorded; the local fetch below does nothing, so
            // the update runs when InitCallback switches to Firebase.
            if (current instanceof LocalSharedConfig) {
                LOG.debug("Postpone update request");

                pendingUpdate = true;
            }
            current.fetch();
        }
    }

    public final void bindDelegate(SharedConfig newDelegate) {
        // Disposing the previous subscription stops the old delegate's later states from reaching
        // the manager's state.
        Disposable oldSubscription = subscription;
        if (oldSubscription != null) {
            oldSubscription.dispose();
        }

        // A BehaviorSubject replays its latest value on subscribe, so the new delegate's current
        // state reaches the relays at once; completion is ignored.
        subscription = (Disposable) newDelegate.getState()
          .subscribe(new SubjectRelay(state, 1), new SubjectRelay(state, 2), Functions.EMPTY_ACTION);
    }

}
