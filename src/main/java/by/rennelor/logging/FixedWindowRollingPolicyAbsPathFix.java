/*
 * Logback fixed-window rolling policy that resolves a relative file name pattern against the
 * DATA_DIR property of the logger context. FileUtil.prefixRelativePath returns the pattern
 * unchanged when it is already absolute or when the prefix is null.
 */
package by.rennelor.logging;

import ch.qos.logback.core.ContextBase;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.util.FileUtil;

import logging.LogbackUtils;

public class FixedWindowRollingPolicyAbsPathFix extends FixedWindowRollingPolicy {

    @Override
    public final void setFileNamePattern(String fileNamePatternStr) {
        ContextBase context = LogbackUtils.getLoggerContext();
        // With no logger context, dataDir is null and the pattern passes through untouched.
        String dataDir = context != null ?
            context.getProperty("DATA_DIR") :
            null;

        super.setFileNamePattern(FileUtil.prefixRelativePath(dataDir, fileNamePatternStr));
    }
}
