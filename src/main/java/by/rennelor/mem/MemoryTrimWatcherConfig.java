package by.rennelor.mem;

import sb.g0_2;

import sg.l_2;

/**
 * Shape of the cfg_memory_trim_watcher shared config value that MemoryTrimWatcher reads.
 */
@l_2(generateAdapter = true)
public abstract class MemoryTrimWatcherConfig {

    public abstract g0_2<String> getAnalytics();

    public abstract ComponentCallbacksConfig getProcessing();
}
