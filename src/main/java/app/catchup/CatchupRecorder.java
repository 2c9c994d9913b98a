package app.catchup;

import android.net.Uri;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;

import app.functions.BoundFunction;
import tuning.TuningInfo;
import app.tvcontent.Bookmark;
import app.tvcontent.RecordingBase;

import java.util.concurrent.TimeUnit;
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

    /**
     * Sets the recording's expiry to the end of the catch-up window: its start plus the channel's
     * catch-up days, or the configured default days when the channel gives none (-1), and marks it
     * as a catch-up recording (type 0, as the automatic recordings are). The program may be null
     * when the recording has none.
     */
    public final void applyExpiry(RecordingBase.Builder builder, Bookmark program) {
        builder.internalProviderFlag3 = 0;
        int days = session.getChannelInfo().getOptions().getCatchup().getDays();
        if (days == -1) {
            days = catchupConfig.daysIfMissing();
        }
        builder.expireTimeUtcMillis = builder.startTimeUtcMillis + TimeUnit.DAYS.toMillis(days);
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
