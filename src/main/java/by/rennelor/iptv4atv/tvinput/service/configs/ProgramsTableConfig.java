/*
 * Holds programs-table settings: a channel limit, two lookup offset durations, a memory-trim
 * config and a count of channels kept on trim. createDefaultBuilder supplies every default and is
 * what the JSON adapter starts from. Each public getter just forwards to an abstract accessor, so
 * the getX names and the bare names return the same values.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;
import by.rennelor.mem.ComponentCallbacksConfigValue;
import by.rennelor.mem.ThrottleProps;

import org.joda.time.Duration;

import com.squareup.moshi.JsonClass;

import java.util.concurrent.TimeUnit;

import com.google.common.collect.ImmutableMap;

@JsonClass(generateAdapter = true)
public abstract class ProgramsTableConfig {

  /**
   * 30 times 60000 ms is 1,800,000 ms (30 minutes); the next line gives 2 times 3600000 ms,
   * 7,200,000 ms (2 hours). checkedMultiply throws on overflow.
   */
  public static final Duration defaultLookupOffsetFrom = new Duration(com.google.common.math.LongMath.checkedMultiply(60000, 30L));
  public static final Duration defaultLookupOffsetTo   = new Duration(com.google.common.math.LongMath.checkedMultiply(3600000, 2L));

  // throttling per trim memory level
  public static final ComponentCallbacksConfigValue trimMemoryConfig = new ComponentCallbacksConfigValue(
      ImmutableMap.of(
          "running-critical", new ThrottleProps(TimeUnit.MINUTES.toMillis(5)),
          "complete", new ThrottleProps(TimeUnit.MINUTES.toMillis(15))
      ), null
  );

  /**
   * Defaults: 128 channels and 8 kept on trim, with the durations and trim config defined above.
   */
  public static AutoValueProgramsTableConfig.AutoValueProgramsTableConfigBuilder createDefaultBuilder() {
    return new AutoValueProgramsTableConfig.AutoValueProgramsTableConfigBuilder()
        .setMaxChannels(128)
        .setLookupOffsetFrom(defaultLookupOffsetFrom)
        .setLookupOffsetTo(defaultLookupOffsetTo)
        .setTrimMemory(trimMemoryConfig)
        .setKeepChannelsOnTrim(8);
  }

  /**
   * Max number of channels.
   */
  public final int getMaxChannels() { return maxChannels(); }

  /**
   * Offset to lookup for programs from.
   */
  public final Duration getLookupOffsetFrom() { return lookupOffsetFrom(); }

  /**
   * Offset to lookup for programs to.
   */
  public final Duration getLookupOffsetTo() { return lookupOffsetTo(); }

  // may be not set
  @SuppressWarnings("ConstantConditions")
  public final ComponentCallbacksConfig getTrimMemory() { return trimMemory(); }

  /**
   * How many channels to keep loaded on trim.
   */
  public final int getKeepChannelsOnTrim() { return keepChannelsOnTrim(); }

  /**
   * Backs both getMaxChannels and cacheSize, so changing it changes the cache size too.
   */
  public abstract int maxChannels();

  public abstract Duration lookupOffsetFrom();

  public abstract Duration lookupOffsetTo();

  public abstract ComponentCallbacksConfig trimMemory();

  public abstract int keepChannelsOnTrim();

  /** The number of channels the programs table caches; same as getMaxChannels. */
  public final int cacheSize() {
    return maxChannels();
  }
}
