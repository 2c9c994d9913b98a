package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class TuneConfig {

  /**
   * Every required field gets a value here, so an empty JSON object ("{}", the remote default of
   * cfg_tis_tune) still builds. trimMemory stays unset. keepEntriesOnTrim (1) is below
   * prefetchEntries (2).
   */
  public static TuneConfigValue.Builder createDefaultBuilder() {
    TuneConfigValue.Builder builder = new TuneConfigValue.Builder();
    builder.timeoutSec = 30;
    builder.warningSec = 10;
    builder.prefetchDelayMs = 2000L;
    builder.prefetchEntries = 2;
    builder.keepEntriesOnTrim = 1;
    builder.setFields = 31;
    return builder;
  }

  /**
   * Seconds a tune may take before it fails.
   */
  public abstract int getTimeoutSec();

  /**
   * Seconds a tune may take before the viewer is told it is slow.
   */
  public abstract int getWarningSec();

  /**
   * Delay before the neighbours of the tuned channel are prefetched.
   */
  public abstract long getPrefetchDelayMs();

  /**
   * How many channel entries are prefetched.
   */
  public abstract int getPrefetchEntries();

  // may be not set
  public abstract ComponentCallbacksConfig getTrimMemory();

  /**
   * How many entries to keep on trim.
   */
  public abstract int getKeepEntriesOnTrim();

  /** The prefetch delay, as the channel table load reads it. */
  public final long getTimeoutMillis() {
    return getPrefetchDelayMs();
  }

  /** The number of entries the table keeps on a memory trim. */
  public final int getCacheSize() {
    return getKeepEntriesOnTrim();
  }

  /** The number of channel entries prefetched. */
  public final int getPrefetchCount() {
    return getPrefetchEntries();
  }
}
