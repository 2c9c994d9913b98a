/*
 * Size-and-time rolling policy whose file name pattern is prefixed with the application's files
 * directory, taken from Analytics.context(), when it is relative; an absolute pattern passes
 * through unchanged.
 */
package by.rennelor.logging;

import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileUtil;

import analytics.Analytics;

public final class SizeAndTimeBasedRollingPolicyAbsPathFix<E> extends SizeAndTimeBasedRollingPolicy<E> {

    @Override
    public final void setFileNamePattern(String fileNamePatternStr) {
        super.setFileNamePattern(FileUtil.prefixRelativePath(
            Analytics.context().getFilesDir().toString(),
            fileNamePatternStr));
    }
}
