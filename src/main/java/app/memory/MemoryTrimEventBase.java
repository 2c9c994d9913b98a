/*
 * Trim event base whose default stats read calls MemoryStatsReader off the main thread.
 */
package app.memory;

import checks.Assertions;

public abstract class MemoryTrimEventBase {
    public abstract TrimLevel getLevel();

    public MemoryStats getMemoryStats() {
        Assertions.assertNotMainThread();
        return MemoryStatsReader.read();
    }
}
