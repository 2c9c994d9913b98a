/*
 * Passes each result it receives to the setup landing screen's logger at debug level.
 */
package results;

import by.rennelor.iptv4atv.ui.setup.SetupLandingFragment;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Kind 28 logs what "clean all" removed (a CleanupResult).
 */
public final class ResultMappers implements Consumer {

    public final int kind;

    public ResultMappers(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        // The {} placeholder is filled with the value's toString, and only when debug logging is
        // enabled.
        SetupLandingFragment.LOG.debug("Cleaned all: {}", value);
    }
}
