/*
 * Immutable config pairing a processing callbacks config with a set of analytics strings. It is
 * compared against any MemoryTrimWatcherConfig through its getters.
 */
package app.memory;

import by.rennelor.mem.ComponentCallbacksConfig;
import by.rennelor.mem.MemoryTrimWatcherConfig;

import com.google.common.collect.ImmutableSet;

public final class MemoryTrimWatcherConfigValue extends MemoryTrimWatcherConfig {

    public final ComponentCallbacksConfig processing;
    public final ImmutableSet<String> analytics;

    /**
     * Neither argument is null-checked, yet equals and hashCode dereference both fields, so both
     * must be non-null.
     */
    public MemoryTrimWatcherConfigValue(
            final ComponentCallbacksConfig processingConfig,
            final ImmutableSet<String> analyticsSink) {
        this.processing = processingConfig;
        this.analytics = analyticsSink;
    }

    @Override
    public final ImmutableSet<String> getAnalytics() {
        return analytics;
    }

    @Override
    public final ComponentCallbacksConfig getProcessing() {
        return processing;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MemoryTrimWatcherConfig) {
            final MemoryTrimWatcherConfig that = (MemoryTrimWatcherConfig) o;
            return processing.equals(that.getProcessing()) && analytics.equals(that.getAnalytics());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same multiply-and-XOR scheme as the other value classes. Set.hashCode sums
        // element hashes, so the same elements in a different insertion order hash the same.
        return (processing.hashCode() ^ 1000003) * 1000003 ^ analytics.hashCode();
    }

    @Override
    public final String toString() {
        return "MemoryTrimWatcherConfig{processing=" + processing + ", analytics=" + analytics + "}";
    }
}
