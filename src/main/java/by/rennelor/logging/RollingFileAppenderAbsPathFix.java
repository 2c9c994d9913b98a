/*
 * Rolling file appender that resolves a relative log file path against the application's files
 * directory, taken from Analytics.context(), before Logback stores it; an absolute path passes
 * through unchanged.
 */
package by.rennelor.logging;

import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.util.FileUtil;

import analytics.Analytics;

public final class RollingFileAppenderAbsPathFix<E> extends RollingFileAppender<E> {

    @Override
    public final void setFile(String file) {
        String fileStr = file;
        // A null file is passed on as null, and the context lookup is skipped.
        if (fileStr != null) {
            fileStr = FileUtil.prefixRelativePath(
                Analytics.context().getFilesDir().toString(),
                fileStr);
        }
        super.setFile(fileStr);
    }
}
