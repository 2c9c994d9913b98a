/*
 * Immutable snapshot of device-wide memory figures: total memory, threshold, the two app memory
 * classes and the low-RAM flag. Equality compares against any MemoryStats.Device through its
 * getters. The hash folds every field into one running value.
 */
package app.memory;

public final class DeviceMemoryValue extends MemoryStats.Device {

    public final int totalMem;
    public final int threshold;
    public final int memoryClass;
    public final int largeMemoryClass;
    public final boolean isLowRamDevice;

    /**
     * Parameter order differs from field order: the boolean comes first, then totalMem, threshold,
     * memoryClass and largeMemoryClass, and swapped ints would not be caught by the compiler.
     */
    public DeviceMemoryValue(
            final boolean isLowRamDevice,
            final int totalMem,
            final int threshold,
            final int memoryClass,
            final int largeMemoryClass
    ) {
        this.totalMem = totalMem;
        this.threshold = threshold;
        this.memoryClass = memoryClass;
        this.largeMemoryClass = largeMemoryClass;
        this.isLowRamDevice = isLowRamDevice;
    }

    @Override
    public final boolean isLowRamDevice() {
        return isLowRamDevice;
    }

    @Override
    public final int getLargeMemoryClass() {
        return largeMemoryClass;
    }

    @Override
    public final int getMemoryClass() {
        return memoryClass;
    }

    @Override
    public final int getThreshold() {
        return threshold;
    }

    @Override
    public final int getTotalMem() {
        return totalMem;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Any Device implementation with matching getter values counts as equal.
        if (o instanceof MemoryStats.Device) {
            final MemoryStats.Device that = (MemoryStats.Device) o;
            return totalMem == that.getTotalMem()
                    && threshold == that.getThreshold()
                    && memoryClass == that.getMemoryClass()
                    && largeMemoryClass == that.getLargeMemoryClass()
                    && isLowRamDevice == that.isLowRamDevice();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step XORs the next field into the running value and multiplies by 1000003. The
        // boolean contributes 1231 for true and 1237 for false, the same constants
        // Boolean.hashCode uses.
        return ((((totalMem ^ 1000003) * 1000003 ^ threshold) * 1000003 ^ memoryClass) * 1000003
                ^ largeMemoryClass) * 1000003 ^ (isLowRamDevice ? 1231 : 1237);
    }
}
