/*
 * Abstract value type for session memory trimming, read and written by
 * TvSessionMemoryTrimmerConfigJsonAdapter, which stores restartConditions under the JSON key
 * "restartPlayback".
 */
package by.rennelor.iptv4atv.tvinput.service;

import by.rennelor.mem.ComponentCallbacksConfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class TvSessionMemoryTrimmerConfig {

  @JsonClass(generateAdapter = true)
  public abstract static class RestartCondition {
    public abstract float triggerRatio();

    public abstract float targetRatio();
  }

  public abstract ComponentCallbacksConfig processing();

  public abstract ImmutableSet<String> trimMemory();

  public abstract ImmutableMap<String, RestartCondition> restartConditions();
}
