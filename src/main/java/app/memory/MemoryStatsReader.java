/*
 * Builds a MemoryStatsValue from the ActivityManager and Debug memory APIs. Device figures are
 * computed on the first call and reused afterwards. Available memory, last trim level, process
 * counters and heap summary are read fresh each time. The info objects are static and filled in
 * place, so each read runs under a lock on MemoryTroubleshooter.class.
 */
package app.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import checks.Assertions;

import analytics.Analytics;

import java.util.Objects;

public final class MemoryStatsReader {

    /**
     * Static buffers overwritten by every read; they are only touched inside the synchronized
     * block of read.
     */
    public static final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    public static final ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
    public static final int[] pidArray = new int[]{0};

    // totalMem, threshold, memoryClass, largeMemoryClass and isLowRamDevice are read once and cached.
    public static DeviceMemoryValue cachedDevice = null;

    public static MemoryStatsValue read() {
        final ActivityManager manager = (ActivityManager) Analytics.context().getSystemService(Context.ACTIVITY_SERVICE);
        Objects.requireNonNull(manager);

        // The lock guards the shared static buffers and the cached device value against concurrent
        // reads on different threads.
        synchronized (MemoryTroubleshooter.class) {
            manager.getMemoryInfo(memoryInfo);

            ActivityManager.getMyMemoryState(processInfo);

            // The platform call takes an array of pids, so this one-element array is reused to
            // query only the current process.
            pidArray[0] = processInfo.pid;

            final Debug.MemoryInfo[] processInfoArray = manager.getProcessMemoryInfo(pidArray);
            Assertions.assertTrue(processInfoArray.length == 1);

            if (cachedDevice == null) {
                Assertions.assertTrue(memoryInfo != null);
                // Bytes are converted to whole megabytes before the int cast; for example,
                // 2147483648 bytes gives 2048.
                final int totalMem = (int) (memoryInfo.totalMem / (1024 * 1024));
                final int threshold = (int) (memoryInfo.threshold / (1024 * 1024));
                final int memoryClass = manager.getMemoryClass();
                final int largeMemoryClass = manager.getLargeMemoryClass();
                final boolean isLowRamDevice = manager.isLowRamDevice();

                cachedDevice = new DeviceMemoryValue(isLowRamDevice, totalMem, threshold, memoryClass, largeMemoryClass);
            }

            final Debug.MemoryInfo myInfo = processInfoArray[0];

            final ProcessMemoryValue processMemory = new ProcessMemoryValue(
                    myInfo.getTotalPss(),
                    myInfo.getTotalPrivateDirty(),
                    myInfo.getTotalSharedDirty(),
                    myInfo.getTotalPrivateClean(),
                    myInfo.getTotalSharedClean()
            );

            return new MemoryStatsValue(
                    cachedDevice,
                    memoryInfo.availMem,
                    processInfo.lastTrimLevel,
                    processMemory,
                    MemoryStats.HeapSummary.fromMemoryInfo(processInfoArray[0]));
        }
    }
}
