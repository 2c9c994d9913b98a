package app.analytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import events.CrashReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * Create crash reports
 */
public final class CrashReportHandler implements CrashReporter {

    public static final Logger LOG = LoggerFactory.getLogger("CrashReporterCL");

    public final FirebaseCrashlytics app;

    public CrashReportHandler(FirebaseCrashlytics app) {
        this.app = app;
    }

    @Override
    public final void report(Throwable ex) {
        // Only the simple class name is logged here. The message and stack trace are handed on,
        // not logged.
        LOG.debug("Reporting exception: {}", ex.getClass().getSimpleName());
        // Hands the exception over to Crashlytics, which records it on its background worker
        app.recordException(ex);
    }
}
