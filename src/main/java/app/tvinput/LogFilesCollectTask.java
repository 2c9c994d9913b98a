/*
 * Supplies one of two results, chosen by the id fixed at construction. With id 0 it reads a
 * channel from a TuneTable map under that map's lock and wraps it in a Maybe. Any other id first
 * flushes logback's async and stream appenders, then gathers the active log files, a touched
 * logcat file and the rotated files. It then builds a Single that packs a filtered subset into a
 * named file under the logs directory. Flushing and gathering run inside get(), while packing
 * waits until the returned Single is subscribed; that Single emits the target file once the pack,
 * report and dispatch chain completes.
 */
package app.tvinput;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.AsyncAppenderBase;
import ch.qos.logback.core.ContextBase;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.OutputStreamAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.RollingPolicy;
import ch.qos.logback.core.rolling.RollingPolicyBase;
import ch.qos.logback.core.rolling.helper.DefaultFileProvider;
import ch.qos.logback.core.rolling.helper.FileNamePattern;
import ch.qos.logback.core.rolling.helper.LogsCollector;
import ch.qos.logback.core.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.LoggerFactory;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import logging.LogbackUtils;
import app.appcheck.DispatchAdapter;
import org.apache.commons.io.FileUtils;
import filters.ResultFilter;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;
import app.functions.ResultMapper;
import app.dispatch.CallbackDispatcher;
import app.core.CallbackRouter;
import sinks.FileSink;
import app.tvcontent.ChannelPlaybackView;
import checks.Assertions;
import app.archive.PackReportListener;
import workers.UpdateTvContentDatabase;

public final class LogFilesCollectTask implements Supplier {
  public final int id;
  public final Object input;
  public final long limit;

  public LogFilesCollectTask(Object input, long limit, int id) {
    this.id = id;
    this.input = input;
    this.limit = limit;
  }

  @Override
  public final Object get() {
    switch (id) {
      case 0: {
        TuneTable tuneTable = (TuneTable) input;
        // In mode 0 the limit field carries the channel id, not a size.
        long channelId = limit;
        ChannelPlaybackView channel;
        // Synchronizing on the map itself serializes this read with any other code that locks the
        // same map.
        synchronized (tuneTable.levelState) {
          channel = tuneTable.levelState.get(channelId);
        }
        if (channel != null) {
          return Maybe.just(channel);
        } else {
          return Maybe.empty();
        }
      }
      default: {
        String compressedFileName = (String) input;
        File target = new File(LogbackUtils.getLogsDir(), compressedFileName);
        ImmutableList.Builder<File> filesToCompress = new ImmutableList.Builder<>();
        // Poll interval, in milliseconds, for the drain loop below.
        int flushTimeoutMs = 10;

        // Flush async appenders
        for (AsyncAppenderBase asyncAppender : LogbackUtils.getAppenders(AsyncAppenderBase.class)) {
          try {
            // Waits until every started async appender has drained its queue, so queued events
            // reach the files before they are packed. The wait is bounded by the appender's max
            // flush time. A stopped appender is skipped.
            long deadline = System.currentTimeMillis() + asyncAppender.getMaxFlushTime();
            while (asyncAppender.isStarted() && asyncAppender.getNumberOfElementsInQueue() > 0
                && System.currentTimeMillis() < deadline) {
              Thread.sleep(flushTimeoutMs);
            }
          } catch (InterruptedException ie) {
            // An interrupt only ends the wait for this appender; the loop goes on to the next one.
            ie.printStackTrace();
          }
        }

        // Flush all output streams
        for (OutputStreamAppender osAppender : LogbackUtils.getAppenders(OutputStreamAppender.class)) {
          OutputStream os = osAppender.getOutputStream();
          // An appender whose stream is null is skipped.
          if (os != null) {
            try {
              os.flush();
            } catch (IOException ioe) {
              ioe.printStackTrace();
            }
          }
        }

        // The list order is active logs, then logcat, then rotated files. It matters because only
        // the first files that pass the filter are kept further down.
        List<String> fileLogs = collectFileLogs();

        for (String fileLog : fileLogs) {
          filesToCompress.add(new File(fileLog));
        }

        File logcat = new File(LogbackUtils.getLogsDir(), "logcat.log");
        try {
          // touch creates an empty logcat.log if it is missing. On failure that file is left out
          // and the task carries on.
          FileUtils.touch(logcat);
          filesToCompress.add(logcat);
        } catch (IOException e) {
          LoggerFactory.getLogger("LogsUtils")
              .error("Failed to grab logcat. Ignore");
        }

        List<String> rotated = collectRotatedLogFiles();
        for (String rotadedFile : rotated) {
          filesToCompress.add(new File(rotadedFile));
        }

        Observable files = Observable.fromIterable(filesToCompress.build());
        // Only the first four files that pass ResultFilter(17) are packed. The size handed to the
        // packer below is 95% of a positive limit in integer math: a limit of 1000 gives 950, and
        // 1001 gives 95095/100 = 950. Zero or negative limits pass through unchanged.
        Observable limitedFiles = files.filter(new ResultFilter(17)).take(4L);

        // Use limit
        long sizeLimit = limit > 0 ? 95 * limit / 100 : limit;
        // The packer stays open while the files are written into it, and is closed before the
        // written list goes on, so the archive is whole when it is reported and sent.
        Single written = Single.using(new FileSink(target, 2), packer -> ((Single) new ResultMapper(8).apply(packer))
            .doOnSuccess(new CallbackRouter(3)).flatMap(new UpdateTvContentDatabase(limitedFiles, sizeLimit, 0)),
            new CallbackRouter(2));
        PackReportListener reportListener = new PackReportListener(target);
        // The counter starts at zero and goes to DispatchAdapter together with the report listener
        // for the target file.
        AtomicLong counter = new AtomicLong(0L);
        Single reported = written
            .compose(new DispatchAdapter(3, counter, reportListener))
            .compose(new CallbackDispatcher(target, 4));
        // Only the completion of the reported chain is used; its value is dropped.
        Completable completion = reported.ignoreElement();
        Single result = Single.just(target);
        // delaySubscription holds back the file until the archive chain completes. An error in
        // that chain reaches the subscriber as an error instead of the file.
        return result.delaySubscription(completion);
      }
    }
  }

  /**
   * Returns each FileAppender's path, passed through prefixRelativePath with the DATA_DIR
   * property. It falls back to LogbackUtils.DEFAULT_LOG_FILES when no appender is found, and
   * returns an empty list when logback has no context yet.
   */
  private static List<String> collectFileLogs() {
    LoggerContext loggerContext = LogbackUtils.getLoggerContext();
    if (loggerContext == null) {
      Log.w("LogbackUtils", "Logback has not been initialized yet. Empty file logs list will be returned");
      return ImmutableList.of();
    }

    ContextBase contextBase = LogbackUtils.getLoggerContext();
    String dataDir = contextBase != null ? contextBase.getProperty("DATA_DIR") : null;

    List<String> result = new ArrayList<>();

    // Collect regular log files.
    for (FileAppender<?> fileAppender : LogbackUtils.getAppenders(FileAppender.class)) {
      String fileLog;

      if (fileAppender instanceof RollingFileAppender) {
        RollingFileAppender<?> rolling = (RollingFileAppender<?>) fileAppender;
        RollingPolicy rollingPolicy = rolling.getRollingPolicy();
        // A rolling appender writes to its policy's active file name, not getFile(); with no
        // policy the name stays null.
        fileLog = rollingPolicy != null ? rollingPolicy.getActiveFileName() : null;
      } else {
        fileLog = fileAppender.getFile();
      }

      String path = FileUtil.prefixRelativePath(dataDir, fileLog);
      result.add(path);
    }

    return result.isEmpty() ? LogbackUtils.DEFAULT_LOG_FILES : ImmutableList.copyOf(result);
  }

  /**
   * Finds the file-name pattern of rolling appenders whose policy extends RollingPolicyBase and
   * lists the files matching it, as sorted by LogsCollector. It returns an empty list when there
   * is no pattern, no logger context, or any exception.
   */
  private static List<String> collectRotatedLogFiles() {
    String fileNamePattern = null;
    for (RollingFileAppender<?> rollingFileAppender : LogbackUtils.getAppenders(RollingFileAppender.class)) {
      RollingPolicy rollingPolicy = rollingFileAppender.getRollingPolicy();

      if (rollingPolicy instanceof RollingPolicyBase) {
        RollingPolicyBase rollingPolicyBase = (RollingPolicyBase) rollingPolicy;
        String pattern = rollingPolicyBase.getFileNamePattern();

        // There will be just one. Make sure there are no several patterns
        Assertions.verify(fileNamePattern == null || pattern.equals(fileNamePattern));
        fileNamePattern = pattern;
      }
    }

    // Policies that don't extend RollingPolicyBase leave the pattern null, and then no rotated
    // files are listed.
    if (Strings.isNullOrEmpty(fileNamePattern)) {
      return ImmutableList.of();
    }

    LoggerContext loggerContext = LogbackUtils.getLoggerContext();
    if (loggerContext == null) {
      Log.w("LogbackUtils", "Logback has not been initialized yet. Empty rotated file logs list will be returned");
      return ImmutableList.of();
    }

    try {
      FileNamePattern fileNamePatternInstance = new FileNamePattern(fileNamePattern, loggerContext);
      LogsCollector collector = new LogsCollector(fileNamePatternInstance, new DefaultFileProvider());
      // ImmutableList.copyOf throws on null entries, and any throw lands in the catch below, which
      // yields an empty list.
      return ImmutableList.copyOf(collector.collectAndSort());
    } catch (Exception ex) {
      Log.e("LogbackUtils", "Failed to collect rotated logs files.", ex);
      return ImmutableList.of();
    }
  }
}
