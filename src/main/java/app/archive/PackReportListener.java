/*
 * Reports the outcome of packing files into packedFile. onRetry logs either the file count, the
 * size on disk and the elapsed time, or the failure. onResult records success and, on success, the
 * file count and archive size as metrics on a performance trace.
 */
package app.archive;

import by.rennelor.soltedor.R;

import java.io.File;
import java.util.List;

import org.slf4j.Logger;

import app.rx.RetryListener;
import app.tracing.Traces;
import perf.PerfTracer;

import app.playback.TimeFormat;

public final class PackReportListener implements RetryListener, Traces.TraceResultCallback {

    public final File packedFile;

    public PackReportListener(File packedFile) {
        this.packedFile = packedFile;
    }

    @Override
    public void onRetry(Object result, Throwable e, long elapsedFromStartMs) {
        // The cast comes before the error check; a null result casts fine and is only dereferenced
        // on the success path.
        final var packedFiles = (List<File>) result;
        final Logger logger = LogsPacker.logger;
        if (e == null) {
            logger.debug("{} file(s) packed to {} ({} bytes) in {}",
                    packedFiles.size(),
                    packedFile,
                    packedFile.length(),
                    TimeFormat.formatSeconds(elapsedFromStartMs, false)
            );
        } else {
            logger.warn("Failed to pack files to {} (passed: {})\n",
                    packedFile,
                    TimeFormat.formatSeconds(elapsedFromStartMs, false),
                    e);
        }
    }

    @Override
    public void onResult(PerfTracer.PerfTrace trace, Object result, Throwable error) {
        // Success is judged only by a non-null result; the error argument is not consulted.
        final boolean success = result != null;
        trace.putMetric(R.string.fb_perf_success, success ? 1L : 0L);

        if (success) {
            final var packedFiles = (List<File>) result;
            trace.putMetric(R.string.fb_perf_logs_archive_packed_files, packedFiles.size());
            // The size is read from disk at report time; File.length gives 0 if the file does not
            // exist.
            trace.putMetric(R.string.fb_perf_logs_archive_packed_size, packedFile.length());
        }
    }
}
