package app.catchup;

import android.net.Uri;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;

import support.BoundFunction;
import tuning.TuningInfo;
import app.tvinput.RecordingSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CatchupRecorder implements CatchupListener {
    public static final Logger LOG = LoggerFactory.getLogger("RecorderCatchup");
    public final TuningInfo session;
    public final CatchupConfig catchupConfig;
    public final Callback callback;

    // time-unset marker until the recording is ready
    public long url = -9223372036854775807L;

    public CatchupRecorder(TuningInfo session, CatchupConfig config, Callback callback) {
        this.session = session;
        this.catchupConfig = config;
        this.callback = callback;
    }

    @Override
    public final void finishEarly() {
        ((RecordingSession) this.callback).post(new BoundFunction(this, 10));
    }

    /**
     * Stores the current wall-clock time even when uri is null. Only a non-null uri posts the same
     * early-finish work as finishEarly.
     */
    public final void consumer(Uri uri) {
        this.url = System.currentTimeMillis();
        if (uri != null) {
            LOG.debug("Ready to finish catchup recording early for {}", uri);
            ((RecordingSession) this.callback).post(new BoundFunction(this, 10));
        }
    }
}
