/*
 * Raises a warning for a tune that is taking too long. It builds a TimeoutException naming the
 * channel URI and the limit, maps it to an ErrorMessage.Builder, and pushes it as a
 * SessionErrorValue onto the tuner's tuneEvents relay. The tick argument is ignored.
 */
package app.tvinput;

import android.content.Context;
import android.net.Uri;

import app.error.ErrorMessage;
import app.errors.TuneErrorMapper;
import app.session.SessionErrorValue;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.functions.Consumer;
import java.util.concurrent.TimeoutException;

public final class TuneTimeoutHandler implements Consumer {
    public final ChannelTuner tuner;
    public final Uri uri;
    public final int timeoutSeconds;

    public TuneTimeoutHandler(ChannelTuner tuner, Uri uri, int timeoutSeconds) {
        this.tuner = tuner;
        this.uri = uri;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public final void accept(Object tick) {
        ChannelTuner td = this.tuner;
        Uri uri = this.uri;
        String description = TuneErrorMapper.describeUri(uri);

        // For timeoutSeconds 10 the text ends "takes longer than expected (10sec)".
        TimeoutException timeoutError = new TimeoutException(
                "Tuning to " + description + " takes longer than expected ("
                        + timeoutSeconds + "sec)");
        Context context = td.context;
        ErrorMessage.Builder error = TuneErrorMapper.mapTuneError(context, uri, timeoutError);
        // Set after mapping so it replaces whatever description the mapper chose; build prefers a
        // description string over a resource id.
        error.description = context.getString(R.string.warn_tune_timeout_desc, description);
        td.tuneEvents.accept(
                new SessionErrorValue(timeoutError, error, 1, 2)
        );
    }
}
