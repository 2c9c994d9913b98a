/*
 * Single transformer that runs the incoming Single through one of two DispatchingCallbacks
 * variants, chosen by the enabled flag, and then flat-maps the result through
 * ProcessingFunction(24).
 */
package app.dispatch;

import app.appcheck.DispatchingCallbacks;
import app.playlist.install.ProcessingFunction;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.SingleTransformer;

public final class BrowsableToggle implements SingleTransformer {


    public final boolean enabled;

    public BrowsableToggle(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public SingleSource apply(final Single in) {

        // false selects variant 2 and true selects variant 3; ChannelPreviewLoader passes true
        // only for the recent category.
        final Single updateTask = in.compose(!enabled ? new DispatchingCallbacks(2) : new DispatchingCallbacks(3));
        return updateTask.flatMap(new ProcessingFunction(24));
    }
}
