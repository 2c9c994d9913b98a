/*
 * Immutable value holding a trimmer configuration: a ComponentCallbacksConfig, the set of level
 * names to trim on, and a map from level name to RestartCondition. The static block of
 * TvSessionMemoryTrimmer builds one with defaults. equals, hashCode and toString cover all three
 * parts, and equals compares against any TvSessionMemoryTrimmerConfig through its accessors.
 */
package by.rennelor.iptv4atv.tvinput.service;

import by.rennelor.mem.ComponentCallbacksConfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public final class TvSessionMemoryTrimmerConfigImpl extends TvSessionMemoryTrimmerConfig {
    public final ComponentCallbacksConfig processing;
    public final ImmutableSet<String> trimMemory;
    public final ImmutableMap<String, RestartCondition> restartPlayback;

    public TvSessionMemoryTrimmerConfigImpl(ComponentCallbacksConfig processing,
                                     ImmutableSet<String> trimMemory,
                                     ImmutableMap<String, RestartCondition> restartPlayback) {
        // Arguments are stored without null checks; equals and hashCode throw NullPointerException
        // if any field is null.
        this.processing = processing;
        this.trimMemory = trimMemory;
        this.restartPlayback = restartPlayback;
    }

    @Override
    public ComponentCallbacksConfig processing() {
        return processing;
    }

    /**
     * Returns the field stored as restartPlayback; equals pairs it with restartConditions() on the
     * other object.
     */
    @Override
    public ImmutableMap<String, RestartCondition> restartConditions() {
        return restartPlayback;
    }

    @Override
    public ImmutableSet<String> trimMemory() {
        return trimMemory;
    }

    /**
     * Overrides Object.equals even without the annotation.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TvSessionMemoryTrimmerConfig) {
            TvSessionMemoryTrimmerConfig that = (TvSessionMemoryTrimmerConfig) o;
            return this.processing.equals(that.processing())
                 && this.trimMemory.equals(that.trimMemory())
                 && this.restartPlayback.equals(that.restartConditions());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are hashed in the order processing, trimMemory, restartPlayback. This uses the
        // same 1000003 mixing as the other value classes, so equal configs hash equally.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= this.processing.hashCode();
        h$ *= 1000003;
        h$ ^= this.trimMemory.hashCode();
        h$ *= 1000003;
        h$ ^= this.restartPlayback.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "TvSessionMemoryTrimmerConfig{"
             + "processing=" + processing
             + ", trimMemory=" + trimMemory
             + ", restartPlayback=" + restartPlayback
             + "}";
    }
}
