/*
 * Chooses how long ExoPlayer waits before retrying a failed load, and how many retries are allowed
 * at minimum. Exceptions anywhere in the cause chain that signal a wrong stream type, an empty
 * body or an HTML page end retries at once. An HTTP 403 gets exponential backoff bounded by a time
 * budget, and an SSL handshake failure is fatal. Other errors use the superclass delay, raised to
 * a floor after very short loads. Any delay that means a retry is reported to delayListener before
 * it is returned; retry counts come from shared config read once in the constructor.
 */
package app.playback3;

import by.rennelor.iptv4atv.player.source.MediaStreamIsEmptyException;
import by.rennelor.iptv4atv.player.source.MediaStreamIsHtmlException;
import by.rennelor.iptv4atv.player.source.UnexpectedMediaStreamTypeException;

import appconfig.AppSharedConfig;
import app.sharedconfig.SharedConfig2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoadErrorHandlingPolicy extends DefaultLoadErrorHandlingPolicy {

    public static final Logger LOG = LoggerFactory.getLogger("SoltedorLoadErrorHandlingPolicy");
    /**
     * Budget for 403 backoff: the delay may not exceed this minus how long the failed load ran.
     */
    private static final long TOTAL_BACKOFF_MS_LIMIT = TimeUnit.SECONDS.toMillis(10);
    /**
     * Serves both as the threshold for a "short" failed load and as the minimum delay applied
     * after one.
     */
    private static final long MINIMUM_REQUEST_TIME_MS = 500L;
    // marks that no retry decision has been made yet
    private static final long RETRY_DELAY_UNDECIDED = -1L;
    /**
     * No-op default, so scheduleRetry can be called without a null check until a real listener is
     * assigned.
     */
    public static final RetryDelayListener DEFAULT_LISTENER = (aInfo, retryDelayMs) -> {
    };

    public interface RetryDelayListener {

        void scheduleRetry(LoadErrorInfo loadErrorInfo, long retryDelayMs);
    }

    public final int minRetryCountProgressive;
    public final int minRetryCount;
    public final long http403RetryBaseDelayMs;


    /**
     * MediaSourceFactory replaces this after construction. It is called for every retry, not for
     * fatal errors.
     */
    public RetryDelayListener delayListener = DEFAULT_LISTENER;

    public LoadErrorHandlingPolicy() {
        super();

        // Config is read once per instance; the long values are narrowed to int for the counts.
        SharedConfig2 config = AppSharedConfig.get();
        minRetryCountProgressive = (int) config.getLong("cfg_player_loader_min_retry_count_progressive_live");
        minRetryCount = (int) config.getLong("cfg_player_loader_min_retry_count");
        http403RetryBaseDelayMs = config.getLong("cfg_player_loader_retry_base_delay_ms_http_403");
    }

    @Override
    public final long getRetryDelayMsFor(LoadErrorInfo loadErrorInfo) {
        // load duration for current retry event
        long thisErrorLoadDurationMs = loadErrorInfo.loadEventInfo.loadDurationMs;
        Throwable cause = loadErrorInfo.exception;
        long retryDelayMs = RETRY_DELAY_UNDECIDED;
        boolean is_fatal = false;

        // check for known errors from servers
        if (ExceptionUtils.throwableOfType(cause, UnexpectedMediaStreamTypeException.class) != null) {
            is_fatal = true;
            retryDelayMs = C.TIME_UNSET;
            LOG.warn("Reject retries for unexpected media stream type redirect");
        }

        // throwableOfType walks the whole cause chain, so these match even when wrapped in
        // ExoPlayer's own exceptions.
        if (!is_fatal) {
            if (ExceptionUtils.throwableOfType(cause, MediaStreamIsEmptyException.class) != null) {
                is_fatal = true;
                retryDelayMs = C.TIME_UNSET;
                LOG.warn("Reject retries for empty response");
            } else if (ExceptionUtils.throwableOfType(cause, MediaStreamIsHtmlException.class) != null) {
                is_fatal = true;
                retryDelayMs = C.TIME_UNSET;
                LOG.warn("Reject retries for html response");
            }
        }

        int errorCount = loadErrorInfo.errorCount;

        // Unlike the checks above, the 403 test below inspects only the top-level exception, not
        // its causes.
        if (!is_fatal) {
            // is retryable?
            if (cause instanceof HttpDataSource.InvalidResponseCodeException && (
                ((HttpDataSource.InvalidResponseCodeException) cause).responseCode) == 403) {
                // variable interval depending on error count: base, 2 * base, 4 * base ...
                long deltaMs = (long) Math.pow(2, errorCount - 1) * http403RetryBaseDelayMs;
                // calc considering time spent for current request
                long delta = Math.max(0, TOTAL_BACKOFF_MS_LIMIT - thisErrorLoadDurationMs);
                // Example with a base of 1000 ms and errorCount 3: the backoff is 4 × 1000 = 4000
                // ms. If the load ran 7000 ms, the budget left is 3000 ms, so the delay is 3000.
                // If the load ran 10 s or more, the budget is 0 and retries stop.
                retryDelayMs = (delta == 0)
                    ? C.TIME_UNSET
                    : Math.min(deltaMs, delta);
            }

            // A 403 has already set a delay or TIME_UNSET, neither equal to -1, so this branch
            // only runs for other errors.
            if (retryDelayMs == RETRY_DELAY_UNDECIDED) {
                if (ExceptionUtils.throwableOfType(cause, SSLHandshakeException.class) != null) {
                    is_fatal = true;
                    retryDelayMs = C.TIME_UNSET;
                    LOG.warn("Reject retries for SSL errors");
                }

                if (retryDelayMs == RETRY_DELAY_UNDECIDED) {
                    // Let it attempt retry default number of times

                    retryDelayMs = super.getRetryDelayMsFor(loadErrorInfo);
                    // Example: if the superclass returns 0 and the failed load took 200 ms, the
                    // delay becomes 500 ms, so a fast-failing server is not hammered.
                    if (retryDelayMs != C.TIME_UNSET && thisErrorLoadDurationMs <= MINIMUM_REQUEST_TIME_MS) {
                        // superclass may suggest to retry immediately. Delay next retry for some more time
                        retryDelayMs = Math.max(MINIMUM_REQUEST_TIME_MS, retryDelayMs);
                    }
                }
            }
        }

        if (retryDelayMs == C.TIME_UNSET) {
            LOG.debug("Got {} ({}) (count: {}, load duration: {}ms). No more retries.",
                cause.getClass().getSimpleName(), cause.getMessage(), errorCount, thisErrorLoadDurationMs);
        } else {
            LOG.debug("Got {} ({}) (count: {}, load duration: {}ms). Delay reconnect to: {}ms",
                cause.getClass().getSimpleName(), cause.getMessage(), errorCount, thisErrorLoadDurationMs, retryDelayMs);
            // Only reached when retrying, so the listener never sees TIME_UNSET.
            delayListener.scheduleRetry(loadErrorInfo, retryDelayMs);
        }

        return retryDelayMs;
    }

    @Override
    public final int getMinimumLoadableRetryCount(int dataType) {
        // Progressive live streams have their own configured minimum; every other data type shares
        // one value.
        return (dataType == C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE) ? minRetryCountProgressive : minRetryCount;
    }
}
