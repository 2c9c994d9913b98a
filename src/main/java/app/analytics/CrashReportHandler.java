package app.analytics;

import ad.i_2;
import ad.j_2;
import ad.r_2;
import ad.t_2;

import events.CrashReporter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wc.f_2;

/**
 * Create crash reports
 */
public final class CrashReportHandler implements CrashReporter {

    public static final Logger LOG = LoggerFactory.getLogger("CrashReporterCL");

    public final f_2 app;

    public CrashReportHandler(f_2 app) {
        this.app = app;
    }

    @Override
    public final void report(Throwable ex) {
        // Only the simple class name is logged here. The message and stack trace are handed on,
        // not logged.
        LOG.debug("Reporting exception: {}", ex.getClass().getSimpleName());
        // Hands the exception over to the controller's background worker
        r_2 controller = app.a.g;
        Thread thread = Thread.currentThread();
        // Timestamp and thread are captured on the reporting thread before the hand-off. They
        // reflect where and when the report was made, not when the worker runs.
        long timestamp = System.currentTimeMillis();
        t_2 task = new t_2(controller, timestamp, ex, thread);
        i_2 worker = controller.e;
        worker.a(new j_2(task));
    }
}
