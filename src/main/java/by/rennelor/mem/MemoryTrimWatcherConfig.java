/*
 * Moshi-mapped config that pairs a processing section, a ComponentCallbacksConfig, with a set of
 * analytics strings.
 */
package by.rennelor.mem;

import com.google.common.collect.ImmutableSet;
import com.squareup.moshi.JsonClass;


@JsonClass(generateAdapter = true)
public abstract class MemoryTrimWatcherConfig {

    public abstract ImmutableSet<String> getAnalytics();

    public abstract ComponentCallbacksConfig getProcessing();
}
