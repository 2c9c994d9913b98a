/*
 * Abstract snapshot of device and process memory state, with nested abstract types for device
 * figures, per-process counters and the heap summary. Each nested type has a toString that appends
 * unit labels. The top-level toString composes them into one multi-line report. In that report,
 * available memory is converted from bytes to megabytes, the last trim level is shown by name, and
 * the summary is added only on API 23 and higher. Concrete values come from the Value subclasses
 * in this package.
 */
package app.memory;

import android.os.Build;
import android.os.Debug;

import compat.platform.ApiHelper;

/**
 * Snapshot of the device and process memory state.
 */
public abstract class MemoryStats {

    public abstract long getAvailMem();

    public abstract Device getDevice();

    public abstract int getLastTrimLevel();

    public abstract ProcessMemory getProcessMemory();

    public abstract HeapSummary getSummary();

    @Override
    public final String toString() {
        return "MemoryStats{\n"
                + "device=" + getDevice() + ",\n"
                + "availMem=" + getAvailMem() / 1048576L + "Mb" + ",\n"
                + "lastTrimLevel=" + getLastTrimLevelAsString() + ",\n"
                + "processMemoryInfo=" + getProcessMemory() + ",\n"
                + calcSummary()
                + "}";
    }

    public static abstract class Device {

        public abstract int getTotalMem();

        public abstract int getThreshold();

        public abstract int getMemoryClass();

        public abstract int getLargeMemoryClass();

        public abstract boolean isLowRamDevice();

        @Override
        public final String toString() {
            // The Mb labels are text only: MemoryStatsReader already divides totalMem and
            // threshold down to megabytes before storing them.
            return "Device{"
                    + "totalMem=" + getTotalMem() + "Mb" + ", "
                    + "threshold=" + getThreshold() + "Mb" + ", "
                    + "memoryClass=" + getMemoryClass() + "Mb" + ", "
                    + "largeMemoryClass=" + getLargeMemoryClass() + "Mb" + ", "
                    + "isLowRamDevice=" + isLowRamDevice()
                    + "}";
        }
    }

    public static abstract class ProcessMemory {

        public abstract int getTotalPss();

        public abstract int getTotalPrivateDirty();

        public abstract int getTotalSharedDirty();

        public abstract int getTotalPrivateClean();

        public abstract int getTotalSharedClean();

        @Override
        public final String toString() {
            // Values are printed with a Kb label and come directly from Debug.MemoryInfo totals,
            // which the platform reports in kilobytes.
            return "ProcessMemoryInfo{"
                    + "totalPss=" + getTotalPss() + "Kb" + ", "
                    + "totalPrivateDirty=" + getTotalPrivateDirty() + "Kb" + ", "
                    + "totalSharedDirty=" + getTotalSharedDirty() + "Kb" + ", "
                    + "totalPrivateClean=" + getTotalPrivateClean() + "Kb" + ", "
                    + "totalSharedClean=" + getTotalSharedClean() + "Kb"
                    + "}";
        }
    }

    public static abstract class HeapSummary {

        // summary values are only available since API 23
        public static HeapSummaryValue fromMemoryInfo(final Debug.MemoryInfo memoryInfo) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    new HeapSummaryValue(
                            ApiHelper.getJavaHeapMemory(memoryInfo),
                            ApiHelper.getNativeHeapMemory(memoryInfo),
                            ApiHelper.getCodeMemory(memoryInfo),
                            ApiHelper.getStackMemory(memoryInfo),
                            ApiHelper.getGraphicsMemory(memoryInfo),
                            ApiHelper.getPrivateOtherMemory(memoryInfo),
                            ApiHelper.getSystemMemory(memoryInfo),
                            ApiHelper.getTotalPssMemory(memoryInfo),
                            ApiHelper.getTotalSwapMemory(memoryInfo)
                    ) : null;
        }

        public abstract String getJavaHeap();

        public abstract String getNativeHeap();

        public abstract String getCode();

        public abstract String getStack();

        public abstract String getGraphics();

        public abstract String getPrivateOther();

        public abstract String getSystem();

        public abstract String getTotalPss();

        public abstract String getTotalSwap();

        @Override
        public final String toString() {
            // A null figure prints as nullKb, because string concatenation renders null as text.
            return "Summary{"
                    + "javaHeap=" + getJavaHeap() + "Kb" + ", "
                    + "nativeHeap=" + getNativeHeap() + "Kb" + ", "
                    + "code=" + getCode() + "Kb" + ", "
                    + "stack=" + getStack() + "Kb" + ", "
                    + "graphics=" + getGraphics() + "Kb" + ", "
                    + "privateOther=" + getPrivateOther() + "Kb" + ", "
                    + "system=" + getSystem() + "Kb" + ", "
                    + "totalPss=" + getTotalPss() + "Kb" + ", "
                    + "totalSwap=" + getTotalSwap() + "Kb"
                    + "}";
        }
    }

    private String calcSummary() {
        // The summary is left out entirely below API 23, where fromMemoryInfo returns null. On
        // newer devices, a null summary would still print as summary=null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return "summary=" + getSummary();
        }
        return "";
    }

    private String getLastTrimLevelAsString() {
        final int lastTrimLevel = getLastTrimLevel();
        // A level of 0 is treated as none recorded and printed as unknown, rather than being
        // passed to TrimLevel.fromLevel.
        if (lastTrimLevel == 0) {
            return "unknown";
        }

        return TrimLevel.fromLevel(lastTrimLevel).toString();
    }
}
