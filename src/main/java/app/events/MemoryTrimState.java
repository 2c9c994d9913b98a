/*
 * Abstract contract for MemoryStats and TrimLevel, implemented by MemoryTrim.
 */
package app.events;

import app.memory.MemoryStats;
import app.memory.TrimLevel;

public abstract class MemoryTrimState {

    public abstract MemoryStats getMemoryStats();

    public abstract TrimLevel getTrimLevel();
}
