package app.dispatch;

import app.appcheck.DispatchingCallbacks;
import app.playlist.install.ProcessingFunction;

import bi.n_2;

import mh.c0_2;
import mh.g0_2;
import mh.h0_2;

public final class BrowsableToggle implements h0_2 {

    public final boolean enabled;

    public BrowsableToggle(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public g0_2 h(final c0_2 in) {

        // A false flag runs callback 2 and a true flag runs callback 3. Both results then pass
        // through processing function 24.
        final c0_2 updateTask = in.g(!enabled ? new DispatchingCallbacks(2) : new DispatchingCallbacks(3));
        return new n_2<>(updateTask, new ProcessingFunction(24));
    }
}
