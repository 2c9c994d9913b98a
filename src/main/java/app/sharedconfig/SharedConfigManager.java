package app.sharedconfig;

import app.relay.SubjectRelay;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.i1_2;

/**
 * A wrapper for {@link SharedConfig} providing support for switching
 * from local defaults to remote configuration.
 */
public final class SharedConfigManager extends SharedConfig {

    public static final Logger LOG = LoggerFactory.getLogger("SoltedorSharedConfig");

    public final ni.a_2<State> state =
      ni.a_2.R(State.STATE_UNINITIALIZED);

    /**
     * Starts as LocalSharedConfig and is replaced by InitCallback with the Firebase config.
     */
    public SharedConfig current;
    public uh.j_2 subscription;
    /**
     * Set when fetch() arrives while the local defaults are still current; InitCallback replays it
     * once after the switch.
     */
    public boolean pendingUpdate;

    public SharedConfigManager(i1_2 configValues) {
        current = new LocalSharedConfig(configValues);

        bindDelegate(current);

        FirebaseSharedConfig.LOG.debug("Initializing Firebase remote config.");

        // InitCallback kind 0 handles success and kind 1 handles failure.
        new bi.b_2<>(new RemoteConfigDefaults(configValues))
          .l(new InitCallback(this, 0), new InitCallback(this, 1));
    }

    @Override
    public final boolean getBoolean(String key) {
        SharedConfig delegate = current;
        gb.a_2.w(key);
        return delegate.getBoolean(key);
    }

    @Override
    public final long getLong(String key) {
        SharedConfig delegate = current;
        gb.a_2.w(key);
        return delegate.getLong(key);
    }

    @Override
    public final String getString(String key) {
        SharedConfig delegate = current;
        gb.a_2.w(key);
        return delegate.getString(key);
    }

    @Override
    public final ni.a_2<State> getState() {
        return state;
    }

    @Override
    public final void fetch() {
        // if we are not yet inited, dont update yet
        synchronized (this) {
            // After marking the request pending, current.fetch() still runs, which is a no-op on
            // LocalSharedConfig.
            if (current instanceof LocalSharedConfig) {
                LOG.debug("Postpone update request");

                pendingUpdate = true;
            }
            current.fetch();
        }
    }

    /**
     * The old subscription is disposed before the new one is made, so only one delegate's state
     * ever feeds this.state.
     */
    public final void bindDelegate(SharedConfig newDelegate) {
        uh.j_2 oldSubscription = subscription;
        if (oldSubscription != null) {
            rh.c_2.b(oldSubscription);
        }

        subscription = (uh.j_2) newDelegate.getState()
          .F(new SubjectRelay(state, 1), new SubjectRelay(state, 2), sh.a_2.c);
    }

}
