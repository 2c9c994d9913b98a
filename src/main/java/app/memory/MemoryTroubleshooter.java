package app.memory;

import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import analytics.Analytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Throwables;

import org.apache.commons.io.FileUtils;

/**
 * Class responsible for memory troubleshooting of OOMs.
 * <p>
 * It implements
 * {@link Thread.UncaughtExceptionHandler} to perform hprof dump of
 * OOM.
 */
public final class MemoryTroubleshooter implements Thread.UncaughtExceptionHandler {

    public static final Logger LOG = LoggerFactory.getLogger("MemoryTroubleshooter");

    public final AtomicBoolean oomTriggered = new AtomicBoolean(false);
    /**
     * Set while a dump is running; dumpHeap returns early while it is set.
     */
    public final AtomicBoolean dumping = new AtomicBoolean(false);

    /**
     * The handler that is chained to after the dump attempt. When it is null, nothing further
     * handles the exception.
     */
    public Thread.UncaughtExceptionHandler previousHandler;

    public File hprofDir;

    public MemoryTroubleshooter(final Context context) {
        context.getApplicationContext();
    }

    /**
     * Synchronized so the directory is resolved once. If the directory cannot be created, opening
     * the file in dumpHeap throws IOException.
     */
    public final synchronized void ensureHprofDir() {
        if (hprofDir != null) {
            return;
        }
        hprofDir = new File(Analytics.instance.component.getFilesDir(), "hprof");

        LOG.debug("Saving hprof to: {}", hprofDir);
        if (!hprofDir.isDirectory()) {
            hprofDir.mkdirs();
        } else {
            final String[] files = hprofDir.list();
            LOG.debug("Existing hprofs: {}", files == null ? "-" : TextUtils.join("\n", files));
        }
    }

    // skips the dump while another one is in progress
    public final void dumpHeap() throws IOException {

        if (!dumping.compareAndSet(false, true)) {
            LOG.debug("Hprof dumping ios in progress. Ignore.");
            return;
        }

        try {
            dumping.set(true);

            ensureHprofDir();

            // fixed file name: the latest dump replaces the previous one
            final File oomHprofFile = new File(hprofDir, "oom-last.hprof");

            LOG.debug("Dumping hprof data to: {}", oomHprofFile);
            // check that the file can be created and removed before dumping
            new FileOutputStream(oomHprofFile).close();
            // If the probe file cannot be removed, the method stops with IOException before any
            // heap dump starts.
            if (!oomHprofFile.delete()) {
                throw new IOException("Failed to delete " + oomHprofFile);
            }

            try {
                Debug.dumpHprofData(oomHprofFile.getAbsolutePath());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }

            LOG.debug("Hprof was dumped. Size: {}", FileUtils.byteCountToDisplaySize(oomHprofFile.length()));
        } finally {
            // Always cleared, even when the dump throws, so later dumps are not blocked.
            dumping.set(false);
        }
    }

    @Override
    public final void uncaughtException(final Thread t, final Throwable e) {
        // The OutOfMemoryError test runs on the root cause of e, while e itself is logged and
        // passed on.
        final Throwable real = Throwables.getRootCause(e);
        if (real instanceof OutOfMemoryError) {
            LOG.error("Uncaught OOM:\n", e);

            try {
                // only once per application session
                if (oomTriggered.compareAndSet(false, true)) {
                    oomTriggered.set(true);

                    dumpHeap();
                } else {
                    LOG.warn("Already triggered in current session. Do not override.");
                }
            } catch (IOException ex) {
                // A failed dump is only logged, so the previous handler still runs.
                LOG.error("Failed to dump hprof data.\n", ex);
            }
        }

        // Chaining preserves the behaviour of the handler that was installed before this one.
        if (previousHandler != null) {
            LOG.debug("Invoking the original uncaught exception handler");
            previousHandler.uncaughtException(t, e);
        }
    }
}
